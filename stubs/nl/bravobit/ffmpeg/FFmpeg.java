/*
 * Stand-in for FFmpeg-Android (nl.bravobit.ffmpeg), which no registry serves: the members the app
 * calls, written from its callers. Commands are handed on to the ffmpeg program of the system
 * (Debian's /usr/bin/ffmpeg) as a real process; the handler hears from it on the main thread.
 */
package nl.bravobit.ffmpeg;

import android.content.Context;
import java.io.File;

/** Runs ffmpeg commands. */
public class FFmpeg {

    static final String BINARY = "/usr/bin/ffmpeg";

    private static FFmpeg instance;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** True when the ffmpeg program is there to run. */
    public boolean isSupported() {
        return new File(BINARY).canExecute();
    }

    /** Starts ffmpeg with the given arguments and reports to handler; returns the running task. */
    public FFtask execute(String[] cmd, FFcommandExecuteResponseHandler handler) {
        CommandTask task = new CommandTask(BINARY, cmd, handler);
        Thread thread = new Thread(task, "ffmpeg");
        thread.setDaemon(true);
        thread.start();
        return task;
    }
}
