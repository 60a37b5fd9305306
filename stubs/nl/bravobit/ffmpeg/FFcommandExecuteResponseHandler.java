/*
 * Stand-in for FFmpeg-Android (nl.bravobit.ffmpeg), which no registry serves: the members the app
 * calls, written from its callers. Commands are handed on to the ffmpeg program of the system
 * (Debian's /usr/bin/ffmpeg) as a real process; the handler hears from it on the main thread.
 */
package nl.bravobit.ffmpeg;

/** Hears how an ffmpeg command goes: start, each output line, the outcome, then finish. */
public interface FFcommandExecuteResponseHandler {

    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
