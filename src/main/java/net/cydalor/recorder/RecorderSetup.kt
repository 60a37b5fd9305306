/*
 * Registers with the job manager the creator that turns "recording-job" tags into RecordingJob
 * instances.
 */
package net.cydalor.recorder

import android.content.Context

import com.evernote.android.job.JobManager

object RecorderSetup {

    fun register(context: Context) {
        JobManager.create(context).addJobCreator(RecordingJob.RecordingJobCreator())
    }

}
