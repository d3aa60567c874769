/*
 * Stand-in for ffmpeg-kit's StreamInformation: one stream of ffprobe's JSON output.
 */
package com.arthenica.ffmpegkit;

import org.json.JSONObject;

/**
 * Lacks ffmpeg-kit's stream bitrate, tags and other fields beyond these six getters.
 */
public class StreamInformation {

    private final JSONObject json;

    StreamInformation(JSONObject json) {
        this.json = json;
    }

    public Long getIndex() {
        return json.has("index") ? json.optLong("index") : null;
    }

    public String getType() {
        return json.optString("codec_type", null);
    }

    public String getCodec() {
        return json.optString("codec_name", null);
    }

    public Long getWidth() {
        return json.has("width") ? json.optLong("width") : null;
    }

    public Long getHeight() {
        return json.has("height") ? json.optLong("height") : null;
    }

    public String getSampleRate() {
        return json.optString("sample_rate", null);
    }
}
