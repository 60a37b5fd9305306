/*
 * Builds one finished recording file and one recording job set for the future, stores matching
 * guide entries in Realm, and checks what the Home and Recordings pages list. It then checks that
 * clicking a row starts VodPlayerActivity with that file. setUp restarts the job manager so that
 * jobs register with this test's Application, then loads the account data. The player check runs
 * the started intent through Robolectric's MediaPlayer and reads back the data source it was
 * given.
 */
package com.brabetor.ltq.apps

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.epg.formatDate
import app.model.EpgEntry
import com.brabetor.ltq.activity.HomeScreen
import com.brabetor.ltq.activity.VodPlayerActivity
import com.brabetor.ltq.utils.StorageUtils
import io.realm.Realm
import net.cydalor.recorder.RecordingJob
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import testing.TestEnv
import your.solutiontv.apk.R
import java.io.File
import java.net.URL

/** The main menu's "Home" (scheduled and recorded programmes) and "Recordings" (recorded files). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class RecordingsTest {

    @Before
    fun setUp() {
        TestEnv.reset()
        // This runs before loadAll, so the recorder registers with this test's Application rather
        // than one kept from an earlier test in the JVM.
        restartJobManager(RuntimeEnvironment.getApplication())
        TestEnv.loadAll("Active")
    }

    @Test
    fun bothListsShowWhatIsScheduledAndRecordedAndARecordingPlays() {
        // As the guide and the recorder leave them: a programme recorded earlier and one to come.
        val folder = File(StorageUtils.defaultRecordingPath).apply { mkdirs() }
        val stream = "${TestEnv.portal.baseUrl}live/demo/demo1234/1001.ts"
        // The file is filled with the live channel's bytes fetched from the test portal, which
        // sets the size the Recordings page shows.
        val recorded = File(folder, "Demo News|Evening News|13.ts").apply { writeBytes(URL(stream).readBytes()) }
        val hour = 3_600_000L
        val earlier = System.currentTimeMillis() - 2 * hour
        val later = earlier + 4 * hour
        // The job starts two hours from now and lasts one hour: earlier is two hours back, and
        // later is four hours after that.
        val jobId = RecordingJob.scheduleRecording(stream, "$folder/Demo News|Quiz Night|15.ts", later, hour)
        Realm.getDefaultInstance().executeTransaction {
            // Each entry's catchupDays holds a job id: jobId - 1 for the finished programme and
            // jobId for the scheduled one. The Home page shows them as Recorded and Scheduled, as
            // asserted below.
            it.copyToRealmOrUpdate(EpgEntry(id = "1", title = "Evening News", channelId = "news.demo", startTimestamp = earlier,
                stopTimestamp = earlier + hour, downloadPath = recorded.path, catchupDays = jobId - 1))
            it.copyToRealmOrUpdate(EpgEntry(id = "2", title = "Quiz Night", channelId = "news.demo", startTimestamp = later,
                stopTimestamp = later + hour, downloadPath = "$folder/Demo News|Quiz Night|15.ts", catchupDays = jobId))
        }
        val home = HomeScreen()
        lateinit var started: Intent
        // This helper clicks the named row on the current page and checks that the started intent
        // targets VodPlayerActivity with type 2. It returns the intent's paths extra as
        // title-to-path pairs and keeps the intent in started for the player check.
        fun playsFrom(row: String): List<Pair<String, String>> {
            HomeScreen.rowOf(home.menu.getCurrentFragment()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView), row).performClick()
            started = shadowOf(home.activity).nextStartedActivity
            assertEquals(VodPlayerActivity::class.java.name, started.component!!.className)
            assertEquals(2, started.getIntExtra("type", 0))
            @Suppress("UNCHECKED_CAST") return started.getSerializableExtra("paths") as List<Pair<String, String>>
        }

        val time = "dd/MM/yy HH:mm"
        // Each row shows a title, then its start time in the dd/MM/yy HH:mm pattern and its
        // status, separated by two spaces.
        assertEquals(listOf("Scheduled Recordings", "Evening News", "${earlier.formatDate(time)}  Recorded", "Quiz Night", "${later.formatDate(time)}  Scheduled"),
            HomeScreen.texts(home.open("Home").view))
        assertEquals(listOf("Evening News" to recorded.path), playsFrom("Evening News"))
        // The app's player plays the file (Robolectric's MediaPlayer standing in for the platform's).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        Robolectric.buildActivity(VodPlayerActivity::class.java, started).setup()
        TestEnv.waitUntil { player?.state == ShadowMediaPlayer.State.STARTED }
        // The path is read by reflection from Robolectric's DataSource and must be the recorded
        // file.
        assertEquals(recorded.path, ReflectionHelpers.getField<String>(player!!.dataSource, "dataSource"))

        // Files are listed by name without the .ts ending, followed by their last-modified time
        // and size.
        assertEquals(listOf("Recorded Files", "Demo News|Evening News|13", "${recorded.lastModified().formatDate(time)}  172 KB"),
            HomeScreen.texts(home.open("Recordings").view))
        assertEquals(listOf("Demo News|Evening News|13" to recorded.path), playsFrom("Demo News|Evening News|13"))
    }
}
