/*
 * Stand-in for ffmpeg-kit's MediaInformation: reads ffprobe's JSON output.
 */
package com.arthenica.ffmpegkit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike ffmpeg-kit's, gives no file name, start time, tags, chapters or raw properties, only
 * these format fields and streams.
 */
public class MediaInformation {

    private final JSONObject format;
    private final List<StreamInformation> streams = new ArrayList<>();

    MediaInformation(JSONObject json) {
        format = json.optJSONObject("format") == null ? new JSONObject() : json.optJSONObject("format");
        JSONArray array = json.optJSONArray("streams");
        for (int i = 0; array != null && i < array.length(); i++) {
            streams.add(new StreamInformation(array.optJSONObject(i)));
        }
    }

    public String getFormat() {
        return format.optString("format_name", null);
    }

    public String getLongFormat() {
        return format.optString("format_long_name", null);
    }

    public String getDuration() {
        return format.optString("duration", null);
    }

    public String getBitrate() {
        return format.optString("bit_rate", null);
    }

    public String getSize() {
        return format.optString("size", null);
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
