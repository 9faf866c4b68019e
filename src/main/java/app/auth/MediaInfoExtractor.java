package app.auth;

import android.content.Intent;

import com.drabeza.kiwi.sdk.media.model.MediaInfo;

public class MediaInfoExtractor {

    /**
     * The push message an intent carries, or null when it carries none.
     */
    public static MediaInfo extract(Intent intent) {
        if (intent == null) {
            return null;
        }
        String publicationId = intent.getStringExtra(PushExtraKey.PUBLICATION_ID.getKey());
        String contentId = intent.getStringExtra(PushExtraKey.PUSH_CONTENT_ID.getKey());
        return publicationId == null && contentId == null ? null : new MediaInfo(publicationId, contentId);
    }
}
