/*
 * Stand-in for FFmpeg-Android (nl.bravobit.ffmpeg), which no registry serves: the members the app
 * calls, written from its callers. Commands are handed on to the ffmpeg program of the system
 * (Debian's /usr/bin/ffmpeg) as a real process; the handler hears from it on the main thread.
 */
package nl.bravobit.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** One ffmpeg process: runs it, passes its output lines on and tells the outcome. */
final class CommandTask implements FFtask, Runnable {

    private final List<String> command = new ArrayList<>();
    private final FFcommandExecuteResponseHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Process process;
    private volatile boolean quit;

    CommandTask(String binary, String[] args, FFcommandExecuteResponseHandler handler) {
        command.add(binary);
        command.addAll(Arrays.asList(args));
        this.handler = handler;
    }

    @Override
    public void run() {
        mainHandler.post(handler::onStart);
        StringBuilder output = new StringBuilder();
        int exitCode = -1;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            if (quit) {
                sendQuitSignal();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                String message = line;
                mainHandler.post(() -> handler.onProgress(message));
            }
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            output.append(e);
        }
        boolean success = exitCode == 0;
        String message = output.toString();
        mainHandler.post(() -> {
            if (success) {
                handler.onSuccess(message);
            } else {
                handler.onFailure(message);
            }
            handler.onFinish();
        });
    }

    @Override
    public void sendQuitSignal() {
        quit = true;
        Process running = process;
        if (running == null || !running.isAlive()) {
            return;
        }
        try {
            OutputStream stdin = running.getOutputStream();
            stdin.write('q');
            stdin.flush();
        } catch (IOException ignored) {
            // ffmpeg has closed its input: it is ending already
        }
        Thread watchdog = new Thread(() -> {
            try {
                if (!running.waitFor(3, TimeUnit.SECONDS)) {
                    running.destroy();
                }
            } catch (InterruptedException ignored) {
                running.destroy();
            }
        }, "ffmpeg-quit");
        watchdog.setDaemon(true);
        watchdog.start();
    }
}
