/*
 * Stand-in for ffmpeg-kit's Statistics: this stand-in reports none.
 */
package com.arthenica.ffmpegkit;

public class Statistics {
}
