/*
 * Stand-in for ffmpeg-kit's FFmpegSession: one run of the machine's ffmpeg program.
 */
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegSession {

    private final String[] arguments;
    private SessionState state = SessionState.CREATED;
    private ReturnCode returnCode;
    private String failStackTrace;
    private Process process;
    private boolean cancelled;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    public SessionState getState() {
        return state;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /**
     * What made the session fail: the exception, or the last line ffmpeg printed.
     */
    public String getFailStackTrace() {
        return failStackTrace;
    }

    void run(LogCallback logCallback) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        String lastLine = "";
        try {
            synchronized (this) {
                if (cancelled) {
                    returnCode = new ReturnCode(ReturnCode.CANCEL);
                    state = SessionState.COMPLETED;
                    return;
                }
                state = SessionState.RUNNING;
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lastLine = line;
                if (logCallback != null) {
                    logCallback.apply(new Log(line));
                }
            }
            int code = process.waitFor();
            synchronized (this) {
                returnCode = new ReturnCode(cancelled ? ReturnCode.CANCEL : code);
            }
            state = SessionState.COMPLETED;
            if (!ReturnCode.isSuccess(returnCode) && !ReturnCode.isCancel(returnCode)) {
                failStackTrace = lastLine;
            }
        } catch (IOException | InterruptedException e) {
            state = SessionState.FAILED;
            failStackTrace = e.toString();
        } finally {
            // Also when ffmpeg never ran: the files handed out for this command are let go.
            FFmpegKitConfig.closeParameters(arguments);
        }
    }

    /**
     * Kills ffmpeg: on a polite signal it would still encode every frame it has buffered, which
     * for a palette takes as long as the run.
     */
    synchronized void cancel() {
        cancelled = true;
        if (process != null) {
            process.destroyForcibly();
        }
    }
}
