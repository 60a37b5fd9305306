/*
 * Schedules a one-shot job that, when it runs, hands a stream URL, an output path and a duration
 * to RecordingService as a foreground "record" command. scheduleRecording packs the values into
 * the job's extras under the tag "recording-job". RecordingJobCreator maps that tag back to
 * RecordingJob so that onRunJob can read them.
 */
package net.cydalor.recorder

import android.content.Intent

import androidx.core.content.ContextCompat

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat

class RecordingJob : Job() {

    companion object {
        fun scheduleRecording(
            urlToRecord: String,
            pathToLocal: String,
            startTime: Long,
            durationMillis: Long
        ): Int {
            val extras = PersistableBundleCompat().apply {
                putString("url", urlToRecord)
                putString("path", pathToLocal)
                // Stored in whole seconds, truncated, so 90500 ms becomes 90.
                putLong("duration", durationMillis / 1000)
            }
            return JobRequest.Builder("recording-job").run {
                // This is a delay from now, not a clock time: a start 60000 ms ahead gives
                // setExact(60000).
                setExact(startTime - System.currentTimeMillis())
                setExtras(extras)
                build().schedule()
            }
        }
    }


    override fun onRunJob(params: Job.Params): Job.Result {
        val stream = params.extras.getString("url", null)
        val path = params.extras.getString("path", "")
        val duration = params.extras.getLong("duration", -1)

        // A missing or unparsable URL, an empty path or a missing duration (default -1) fails the
        // job without starting the service.
        if (stream?.isValidUrl() == true && path.isNotEmpty() && duration >= 0) {
            val intent = Intent(context, RecordingService::class.java)
            intent.putExtra("recordingPath", path)
            intent.putExtra("url", stream)
            intent.putExtra("duration", duration)
            intent.putExtra("jobId", params.id)
            intent.action = "record"
            ContextCompat.startForegroundService(context, intent)
            return Job.Result.SUCCESS
        }
        return Job.Result.FAILURE
    }

    class RecordingJobCreator : JobCreator {
        override fun create(tag: String): Job? {
            return when (tag) {
                "recording-job" -> RecordingJob()
                else -> null
            }
        }
    }

}
