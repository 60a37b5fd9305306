/*
 * Stand-in for FFmpeg-Android (nl.bravobit.ffmpeg), which no registry serves: the members the app
 * calls, written from its callers. Commands are handed on to the ffmpeg program of the system
 * (Debian's /usr/bin/ffmpeg) as a real process; the handler hears from it on the main thread.
 */
package nl.bravobit.ffmpeg;

/** A running ffmpeg command. */
public interface FFtask {

    /** Asks ffmpeg to stop (it finishes the output file); one that does not stop is ended. */
    void sendQuitSignal();
}
