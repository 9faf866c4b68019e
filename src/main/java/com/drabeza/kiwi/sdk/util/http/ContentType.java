/*
 * Content types the SDK sends, with each one's OkHttp MediaType.
 */
package com.drabeza.kiwi.sdk.util.http;

import okhttp3.MediaType;

public enum ContentType {
    JSON("application/json; charset=utf-8");

    private final MediaType mediaType;

    ContentType(String mediaType) {
        // Parsed once when the enum loads, not on each request.
        this.mediaType = MediaType.parse(mediaType);
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
