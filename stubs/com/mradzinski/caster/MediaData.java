/*
 * Stand-in for the Caster library's media description (com.mradzinski.caster): the builder members
 * the app calls, written from its callers.
 */
package com.mradzinski.caster;

import java.util.ArrayList;
import java.util.List;

/** What to cast: the stream URL with its type and pictures. */
public class MediaData {
    private final String url;
    private int streamType;
    private int mediaType;
    private String contentType;
    private final List<String> photoUrls = new ArrayList<>();

    private MediaData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getStreamType() {
        return streamType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getContentType() {
        return contentType;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public static class Builder {
        private final MediaData data;

        public Builder(String url) {
            data = new MediaData(url);
        }

        public Builder setStreamType(int streamType) {
            data.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            data.contentType = contentType;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            data.mediaType = mediaType;
            return this;
        }

        public Builder addPhotoUrl(String url) {
            data.photoUrls.add(url);
            return this;
        }

        public MediaData build() {
            return data;
        }
    }
}
