/*
 * Robolectric tests of recording from the guide. A programme is written into Realm, scheduled from
 * its long-press menu, and android-job turns it into an AlarmManager alarm. startRecordings then
 * delivers that alarm by hand through PlatformAlarmReceiver and PlatformAlarmServiceExact into one
 * RecordingService, which runs real ffmpeg processes against a local StreamRelay. The checks read
 * the file with ffprobe, count the JVM's ffmpeg child processes, and look at the foreground
 * notification and the service's stop flags. A test must call guideWith, then schedule, then
 * startRecordings; entry.catchupDays carries the job id throughout.
 */
package net.cydalor.recorder

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.widget.TextView
import app.epg.AppSettings
import app.model.EpgEntry
import com.brabetor.epg.EPGViewer
import com.brabetor.ltq.activity.HomeScreen
import com.brabetor.ltq.apps.StreamRelay
import com.brabetor.ltq.apps.popupItems
import com.brabetor.ltq.apps.restartJobManager
import com.brabetor.ltq.utils.StorageUtils
import com.evernote.android.job.JobManager
import com.evernote.android.job.v14.PlatformAlarmReceiver
import com.evernote.android.job.v14.PlatformAlarmServiceExact
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.TestEnv
import your.solutiontv.apk.R
import java.io.File
import java.time.Duration

/** Recording a programme from the guide's menu: scheduled with android-job, recorded by ffmpeg, stopped, cancelled. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class RecordingTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A local stream source that is stopped in tearDown after each test.
     */
    private lateinit var relay: StreamRelay
    /**
     * The only RecordingService instance: the guide binds to it, and the test starts it and
     * queries its jobs.
     */
    private lateinit var service: RecordingService
    private lateinit var home: HomeScreen

    @Before
    fun setUp() {
        TestEnv.reset()
        // Restarted before any scheduling, because startRecordings asserts exact counts of
        // scheduled alarms.
        restartJobManager(app)
        TestEnv.loadAll("Active")
        // The stand-in's 10 s live file sent over and over as a channel does (at twice its pace).
        relay = StreamRelay(176908 / 5)
        // Only the port is swapped: loadAll keeps the rest of the server info, and recordings
        // scheduled from the guide reach the relay.
        AppSettings.setServerInfo(AppSettings.serverInfo.apply { port = relay.port.toLong() })
        // The one service the guide binds to and the job later starts, as on a device.
        service = Robolectric.setupService(RecordingService::class.java)
        // Every bindService to RecordingService returns this instance's binder, so the guide and
        // the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RecordingService::class.java), service.onBind(null))
    }

    @After
    fun tearDown() = relay.stop()

    /** Opens the guide and adds a programme starting [inMs] later, [lengthMs] long, to its first channel. */
    private fun guideWith(name: String, inMs: Long, lengthMs: Long): Long {
        home = HomeScreen()
        home.open("TV Guide")
        // A non-empty title means the guide has loaded and shows its focused programme.
        TestEnv.waitUntil { title().isNotEmpty() }
        // Wall-clock start time. The id and title are both name, so schedule can look the entry up
        // by entryId.
        val start = System.currentTimeMillis() + inMs
        Realm.getDefaultInstance().executeTransaction {
            it.copyToRealmOrUpdate(EpgEntry(id = name, title = name, channelId = "news.demo", startTimestamp = start, stopTimestamp = start + lengthMs))
        }
        home.activity.findViewById<EPGViewer>(R.id.epgViewer)!!.requestFocus()
        key(KeyEvent.KEYCODE_DPAD_LEFT) // the first key after focus only wakes the guide
        // The start time is returned so that a test can compare it with the alarm's trigger time.
        return start
    }

    private fun title() = home.activity.findViewById<TextView>(R.id.txtEpgTitle)!!.text.toString()

    /**
     * Sends a down and then an up event, then drains the main looper so the guide has handled the
     * press.
     */
    private fun key(code: Int) {
        home.activity.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
        home.activity.onKeyUp(code, KeyEvent(KeyEvent.ACTION_UP, code))
        TestEnv.waitUntil { true }
    }

    /** Moves from the programme on air to [name] and holds OK: the entries of its menu. */
    private fun menuOf(name: String): List<String> {
        // Right goes to the next programme by start; one of the stand-in's may start in between.
        repeat(3) { if (title() != name) key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        // After at most three Right presses, the focused title must be name; otherwise the test
        // fails here.
        assertEquals(name, title())
        // A held OK key is simulated as down, onKeyLongPress with FLAG_LONG_PRESS, then up.
        // popupItems then reads the menu that opens.
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        home.activity.onKeyDown(down.keyCode, down)
        home.activity.onKeyLongPress(down.keyCode, KeyEvent.changeFlags(down, KeyEvent.FLAG_LONG_PRESS))
        home.activity.onKeyUp(down.keyCode, KeyEvent.changeAction(down, KeyEvent.ACTION_UP))
        return popupItems()
    }

    /** Picks "Schedule Recording" in the programme's menu and allows storage when asked. */
    private fun schedule(name: String): EpgEntry {
        val offered = menuOf(name)
        assertTrue(offered.toString(), "Schedule Recording" in offered)
        HomeScreen.pickPopupItem("Schedule Recording")
        // The permission is only asked for while storage is not yet granted. The zero-filled
        // result array means PERMISSION_GRANTED for each permission.
        shadowOf(home.activity).lastRequestedPermission?.let { asked ->
            shadowOf(app).grantPermissions(*asked.requestedPermissions)
            home.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
            TestEnv.waitUntil { true }
        }
        // copyFromRealm detaches the entry, so later store changes do not alter the values the
        // test compares.
        return Realm.getDefaultInstance().let { it.copyFromRealm(it.where(EpgEntry::class.java).equalTo("entryId", name).findFirst()!!) }
    }

    /** Lets the time till the alarms pass; the system then runs the job's service, then the recording, of each. */
    private fun startRecordings(count: Int) {
        val due = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertEquals(count, due.size)
        // Advances the clock to the latest trigger time, not below zero. For example, with a
        // trigger at elapsed 40 000 and the clock at 10 000, it idles 30 000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(maxOf(0, due.maxOf { it.triggerAtTime } - SystemClock.elapsedRealtime())))
        // Robolectric starts no services by itself, so each hop is run by hand. The receiver
        // queues the job service, the job service queues RecordingService, and that intent goes to
        // the bound instance.
        due.forEach { alarm ->
            // The system hands the alarm's broadcast to the receiver the manifest names.
            PlatformAlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
            Robolectric.buildService(PlatformAlarmServiceExact::class.java, started(PlatformAlarmServiceExact::class.java)).create().startCommand(0, 1)
            service.onStartCommand(started(RecordingService::class.java), 0, 1)
        }
    }

    /**
     * Drains queued service intents until one targets type. Any intents for other types taken
     * before it are consumed and dropped.
     */
    private fun started(type: Class<*>): Intent {
        var found: Intent? = null
        TestEnv.waitUntil {
            found = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == type.name }
            found != null
        }
        return found!!
    }

    /**
     * Counts the JVM's descendant processes whose command ends in ffmpeg. A process with no
     * command info does not count.
     */
    private fun ffmpegs() = ProcessHandle.current().descendants().filter { it.info().command().orElse("").endsWith("ffmpeg") }.count()

    private fun ffmpegRunning() = ffmpegs() > 0

    /** The length in seconds that ffprobe reads from [file]. */
    private fun duration(file: File) = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.path)
        .start().inputStream.bufferedReader().readText().trim().toDouble()

    @Test
    fun programmeScheduledInTheGuideIsRecordedByFfmpegIntoTheRecordingsFolder() {
        // a '/' in the title stays out of the folder structure
        val start = guideWith("Quiz Night 1/2", 30_000, 3_000)
        // This schedule runs with storage not yet granted, so the permission request below is the
        // one it triggered.
        val entry = schedule("Quiz Night 1/2")
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            shadowOf(home.activity).lastRequestedPermission.requestedPermissions.toList())
        val file = File(entry.downloadPath!!)
        // The file goes into defaultRecordingPath. Its name starts with the channel name, then
        // '|', the title with '/' replaced by '_', and '|'.
        assertEquals(File(StorageUtils.defaultRecordingPath), file.parentFile)
        assertTrue(file.name, file.name.startsWith("Demo News|Quiz Night 1_2|"))
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        // The alarm's elapsed-realtime trigger matches the wall-clock start, which is about 30 000
        // ms ahead, within 5 s.
        assertEquals((start - System.currentTimeMillis()).toDouble(), (alarm.triggerAtTime - SystemClock.elapsedRealtime()).toDouble(), 5_000.0)

        startRecordings(1)
        assertTrue(service.hasJob(entry.catchupDays))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // One notification, whose title counts the running recordings.
        assertEquals("Recording 1 Stream(s)", shadowOf(notifications.allNotifications.single()).contentTitle)
        // The programme is 3 s long. The test waits up to 20 s for the job to end, then expects a
        // 3 s file, within 1 s.
        TestEnv.waitUntil(20_000) { !service.hasJob(entry.catchupDays) }

        assertEquals(3.0, duration(file), 1.0)
        assertFalse(ffmpegRunning())
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun stopRecordingInTheGuideEndsItsFfmpeg() {
        // Storage was allowed before; the guide shows the programme on air only once it has started.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Starts in 10 s and lasts 60 s. The test waits past the start so that the menu offers
        // Stop rather than Cancel.
        val start = guideWith("Late Movie", 10_000, 60_000)
        val entry = schedule("Late Movie")
        TestEnv.waitUntil(15_000) { System.currentTimeMillis() > start }
        startRecordings(1)
        val file = File(entry.downloadPath!!)
        // A non-empty file shows that ffmpeg is writing before the stop is sent.
        TestEnv.waitUntil(20_000) { file.length() > 0 }

        val offered = menuOf("Late Movie")
        assertTrue(offered.toString(), "Stop Recording" in offered)
        HomeScreen.pickPopupItem("Stop Recording")
        TestEnv.waitUntil(5_000) { !ffmpegRunning() }
        assertFalse(service.hasJob(entry.catchupDays))
        assertTrue(shadowOf(service).isStoppedBySelf)
        // The length stays well under the 60 s programme because the stop cut it short.
        assertTrue(duration(file) in 1.0..30.0)
    }

    @Test
    fun cancelRecordingBeforeTheStartDropsTheJob() {
        // Starts 60 s ahead, so the cancel comes before any alarm fires.
        guideWith("Weather", 60_000, 3_000)
        val entry = schedule("Weather")
        // The job request's extras carry the recording path stored on the entry.
        assertEquals(entry.downloadPath, JobManager.instance().getJobRequest(entry.catchupDays).extras.getString("path", ""))

        val offered = menuOf("Weather")
        assertTrue(offered.toString(), "Cancel Recording" in offered)
        HomeScreen.pickPopupItem("Cancel Recording")
        // Cancelling removes the job request and its alarm, and resets the entry to catchupDays -1
        // and a null downloadPath, so the menu offers Schedule again.
        assertEquals(null, JobManager.instance().getJobRequest(entry.catchupDays))
        assertTrue(shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.isEmpty())
        val stored = Realm.getDefaultInstance().where(EpgEntry::class.java).equalTo("entryId", "Weather").findFirst()!!
        assertEquals(-1, stored.catchupDays)
        assertEquals(null, stored.downloadPath)
        assertTrue("Schedule Recording" in menuOf("Weather"))
    }

    @Test
    fun recordingWhoseFileCannotBeMadeLeavesTheForegroundAndAStopForItChangesNothing() {
        // A stream URL on the relay's port, built directly rather than taken from the guide.
        val stream = "http://127.0.0.1:${relay.port}/live/demo/demo1234/1001.ts"
        // the folder it was scheduled into is gone by the start
        val job = RecordingJob.scheduleRecording(stream, "${StorageUtils.defaultRecordingPath}/removed/Gone.ts", System.currentTimeMillis() + 1_000, 60_000)
        // The missing folder means the file cannot be made when the recording starts.
        startRecordings(1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The service keeps no job, stops itself and clears its notification. A later stopJob for
        // that id leaves the notifications still empty.
        assertFalse(service.hasJob(job))
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(notifications.allNotifications.isEmpty())
        service.stopJob(job)
        assertTrue(notifications.allNotifications.isEmpty())

        // the service stays bound; the next recording takes it back to the foreground
        val folder = File(StorageUtils.defaultRecordingPath).apply { mkdirs() }
        // A "record" intent is built by hand with the extras the service reads, under the fresh id
        // job + 1. The service returns to the foreground, and is stopped at the end so that ffmpeg
        // does not outlive the test.
        service.onStartCommand(Intent(app, RecordingService::class.java).setAction("record")
            .putExtra("recordingPath", "$folder/Next.ts").putExtra("url", stream).putExtra("duration", 60L).putExtra("jobId", job + 1), 0, 2)
        assertTrue(service.hasJob(job + 1))
        assertFalse(shadowOf(service).isForegroundStopped)
        service.stopJob(job + 1)
    }

    @Test
    fun stopAllInTheNotificationEndsEveryRecordingItCounts() {
        val stream = "http://127.0.0.1:${relay.port}/live/demo/demo1234/1001.ts"
        val folder = File(StorageUtils.defaultRecordingPath).apply { mkdirs() }
        // As the guide's menu schedules them.
        val jobs = listOf("One", "Two").map { RecordingJob.scheduleRecording(stream, "$folder/$it.ts", System.currentTimeMillis() + 1_000, 60_000) }
        startRecordings(2)
        // Both alarms must have started their ffmpeg before the notification is read.
        TestEnv.waitUntil { ffmpegs() == 2L }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A single notification counts both recordings.
        val notification = notifications.allNotifications.single()
        assertEquals("Recording 2 Stream(s)", shadowOf(notification).contentTitle)

        assertEquals("STOP ALL", notification.actions.single().title)
        // The saved intent of the action's PendingIntent is handed to onStartCommand, as the
        // system would deliver a tap on STOP ALL.
        service.onStartCommand(shadowOf(notification.actions.single().actionIntent).savedIntent, 0, 3)
        TestEnv.waitUntil(5_000) { !ffmpegRunning() && jobs.none { service.hasJob(it) } }
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
