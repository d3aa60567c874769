/*
 * Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), which no registry serves: each session runs
 * the machine's ffmpeg program.
 */
package com.arthenica.ffmpegkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpegKit {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final List<FFmpegSession> RUNNING = new CopyOnWriteArrayList<>();

    /**
     * Runs ffmpeg with the command's arguments on a background thread. Each line it prints goes
     * to logCallback; completeCallback gets the session when ffmpeg has ended. This stand-in
     * reports no statistics.
     */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback,
                                             LogCallback logCallback, StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(FFmpegKitConfig.parseArguments(command));
        RUNNING.add(session);
        EXECUTOR.execute(() -> {
            session.run(logCallback);
            RUNNING.remove(session);
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        });
        return session;
    }

    /**
     * Stops every session that has not ended.
     */
    public static void cancel() {
        for (FFmpegSession session : RUNNING) {
            session.cancel();
        }
    }
}
