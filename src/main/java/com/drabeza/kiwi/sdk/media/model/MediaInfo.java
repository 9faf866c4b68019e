/*
 * Immutable pair of a publication id and a content id. Both are stored as given, null included,
 * and toString prints them in square brackets.
 */
package com.drabeza.kiwi.sdk.media.model;

/**
 * The push message that brought the user in.
 */
public class MediaInfo {

    private final String publicationId;
    private final String contentId;

    public MediaInfo(String publicationId, String contentId) {
        this.publicationId = publicationId;
        this.contentId = contentId;
    }

    public String getPublicationId() {
        return publicationId;
    }

    public String getContentId() {
        return contentId;
    }

    @Override
    public String toString() {
        return "MediaInfo[publicationId=" + publicationId + ", contentId=" + contentId + "]";
    }
}
