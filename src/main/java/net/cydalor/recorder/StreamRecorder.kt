/*
 * Records one stream to a file by running ffmpeg and reports back through the library's response
 * callbacks. start prepares the output file and launches the ffmpeg task, and cancel asks that
 * task to quit. When ffmpeg finishes, onFinish passes this recorder to the callback set through
 * setOnFinish.
 */
package net.cydalor.recorder

import android.content.Context
import android.util.Log

import java.io.File

import nl.bravobit.ffmpeg.FFcommandExecuteResponseHandler
import nl.bravobit.ffmpeg.FFmpeg
import nl.bravobit.ffmpeg.FFtask

class StreamRecorder(
    val context: Context,
    val jobId: Int,
    private val url: String,
    private val recordingPath: String,
    private val duration: Long
) : FFcommandExecuteResponseHandler {

    private val ffmpeg by lazy { FFmpeg.getInstance(context) }
    private var task: FFtask? = null
    private var onFinish: ((StreamRecorder) -> Unit)? = null

    fun start(): Boolean {
        val file = File(recordingPath)
        // An old file at the path is removed so the recording starts from an empty file.
        if (file.exists()) {
            file.delete()
        }
        // A file that cannot be made (its folder gone, say) leaves the recording unstarted.
        if (runCatching { file.createNewFile() }.getOrDefault(false)) {
            if (!ffmpeg.isSupported) return false
            // Reads the input for duration seconds (for example "-t 90") and writes to
            // recordingPath, with -y overwriting the empty file just made.
            val commands = arrayOf(
                "-y",
                "-t",
                duration.toString(),
                "-i",
                url,
                recordingPath
            )
            task = ffmpeg.execute(commands, this)
        }
        // True only when the file was made, ffmpeg is supported and execute returned a task.
        return task != null
    }

    fun cancel() {
        task?.sendQuitSignal()
    }

    override fun onFailure(message: String?) {
        "onFailure $message".logd(javaClass.name)
    }

    override fun onSuccess(message: String?) {
        "onSuccess $message".logd(javaClass.name)
    }

    override fun onProgress(message: String?) {
        "onProgress $message".logd(javaClass.name)
    }

    override fun onStart() {
        "onStart Started".logd(javaClass.name)
    }

    override fun onFinish() {
        onFinish?.invoke(this)
        "onFinish Finished".logd(javaClass.name)
        Log.d("StreamRecorder", "onFinish Finished")
    }

    fun setOnFinish(onFinish: ((StreamRecorder) -> Unit)?) {
        this.onFinish = onFinish
    }

}
