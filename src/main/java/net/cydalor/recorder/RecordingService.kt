/*
 * Runs recordings as a foreground service, with one StreamRecorder per job id kept in the
 * recordings map. Intents with the actions "record", "stop" and "stop_all" add a recorder, cancel
 * one or cancel every recorder, and a bound client can query or stop jobs through LocalBinder. A
 * recorder leaves the map when it finishes or is stopped. Once the map is empty, the service
 * leaves the foreground and stops itself. The foregroundStarted flag records whether
 * startForeground has run, so later commands do not repeat it.
 */
package net.cydalor.recorder

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import your.solutiontv.apk.R

class RecordingService : Service() {

    private val stopAction = "stop"
    private val recordAction = "record"
    private val stopAllAction = "stop_all"
    private val notificationId = 100
    private val channelId = "recording"
    /**
     * Set when startForeground runs in onStartCommand and cleared each time the service leaves the
     * foreground.
     */
    private var foregroundStarted = false

    private val recordings = hashMapOf<Int, StreamRecorder>()
    /**
     * Given to each started recorder; when the last one finishes, the service stops.
     */
    private val onRecordingFinished: (StreamRecorder) -> Unit = {
        recordings.remove(it.jobId)
        if (recordings.isEmpty()) {
            stopForeground(true)
            foregroundStarted = false
            stopSelf()
        }
    }

    /**
     * Lets a bound client check whether a job id is still recording.
     */
    fun hasJob(jobId: Int) = recordings.containsKey(jobId)

    /**
     * A job id that is not in recordings (never started, or already finished) is ignored.
     */
    fun stopJob(jobId: Int) {
        (recordings[jobId] ?: return).cancel()
        recordings.remove(jobId)
        // Reposts the notification so its title shows the lower count.
        buildNotification(true)
        if (recordings.isEmpty()) {
            stopForeground(true)
            foregroundStarted = false
            stopSelf()
        }
    }

    /**
     * Each bind returns a new LocalBinder, and every one points at this service.
     */
    override fun onBind(intent: Intent?): IBinder? = LocalBinder()

    override fun onDestroy() {
        // Sends every recorder a quit signal so that no recording outlives the service.
        recordings.values.forEach { it.cancel() }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            when {
                // The recorders are cancelled here but stay in recordings.
                intent.action == stopAllAction -> {
                    recordings.values.forEach { it.cancel() }
                    stopForeground(true)
                    stopSelf()
                }
                intent.action == stopAction -> {
                    val jobId = intent.getIntExtra("jobId", -1)
                    stopJob(jobId)
                }
                intent.action == recordAction -> {
                    val path = intent.getStringExtra("recordingPath")
                    val url = intent.getStringExtra("url")
                    // Seconds, as stored by RecordingJob; the value reaches ffmpeg as its -t
                    // argument.
                    val duration: Long = intent.getLongExtra("duration", 0)
                    val jobId = intent.getIntExtra("jobId", -1)
                    val recorder = StreamRecorder(this, jobId, url, path, duration)
                    // A recorder that started no ffmpeg task would never finish, so it is not kept.
                    if (recorder.start()) {
                        recorder.setOnFinish(onRecordingFinished)
                        recordings[jobId] = recorder
                        // A recording added while in the foreground shows in the count at once.
                        if (foregroundStarted) buildNotification(true)
                    }
                }
            }
        }
        // startForeground runs on the first command since the service started or last left the
        // foreground; RecordingJob starts this service with startForegroundService, which requires it.
        if (!foregroundStarted)
            let {
                foregroundStarted = true
                startForeground(notificationId, buildNotification(false))
            }
        // With nothing recording (a recorder that could not start), the service leaves the
        // foreground again.
        if (recordings.isEmpty()) {
            stopForeground(true)
            foregroundStarted = false
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun buildNotification(showNotification: Boolean): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW).apply {
                enableLights(false)
                enableVibration(false)
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(this)
            }
        }

        val stopAll = Intent(this, RecordingService::class.java)
        stopAll.action = stopAllAction
        // A service intent with the action "stop_all", fired by the notification's STOP ALL
        // button.
        val pendingIntent = PendingIntent.getService(this, notificationId, stopAll, 0)

        val notification = NotificationCompat.Builder(this, channelId).apply {
            // The count is read when the notification is built, so the notification must be
            // rebuilt after each change.
            setContentTitle("Recording ${recordings.size} Stream(s)")
            setSmallIcon(R.drawable.ic_record)
            addAction(
                NotificationCompat.Action.Builder(
                    android.R.drawable.ic_media_pause,
                    "STOP ALL",
                    pendingIntent
                ).build()
            )
            setOngoing(true)
        }.build()
        // Posts only when asked; startForeground posts the notification returned for it.
        if (showNotification)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .notify(notificationId, notification)
        return notification
    }

    /**
     * Hands a bound client this service instance, for hasJob and stopJob.
     */
    inner class LocalBinder : Binder() {
        fun getService(): RecordingService = this@RecordingService
    }

}
