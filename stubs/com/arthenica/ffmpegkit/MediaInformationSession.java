/*
 * Stand-in for ffmpeg-kit's MediaInformationSession: the result of one ffprobe run.
 */
package com.arthenica.ffmpegkit;

public class MediaInformationSession {

    private final MediaInformation mediaInformation;

    MediaInformationSession(MediaInformation mediaInformation) {
        this.mediaInformation = mediaInformation;
    }

    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }
}
