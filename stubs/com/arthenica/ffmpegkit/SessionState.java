/*
 * Stand-in for ffmpeg-kit's SessionState.
 */
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED, RUNNING, FAILED, COMPLETED
}
