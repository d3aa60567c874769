/*
 * Stand-in for ffmpeg-kit's FFprobeKit: runs the machine's ffprobe program.
 */
package com.arthenica.ffmpegkit;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Unlike ffmpeg-kit, which probes through its native library, the session here keeps no state,
 * return code or logs.
 */
public class FFprobeKit {

    /**
     * Probes the file synchronously; the session holds no information when ffprobe fails.
     */
    public static MediaInformationSession getMediaInformation(String path) {
        MediaInformation information = null;
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-print_format", "json",
                    "-show_format", "-show_streams", path).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            FFmpegKitConfig.copy(process.getInputStream(), output);
            if (process.waitFor() == 0) {
                information = new MediaInformation(new JSONObject(output.toString("UTF-8")));
            }
        } catch (IOException | InterruptedException | JSONException e) {
            android.util.Log.e("FFprobeKit", "Cannot probe " + path, e);
        } finally {
            FFmpegKitConfig.closeParameters(new String[]{path});
        }
        return new MediaInformationSession(information);
    }
}
