/*
 * Holds the media the user currently has open and sends MEDIA_OPENED and MEDIA_CLOSED events for
 * it through EventTracker. Each public method is synchronized on the single instance, so the
 * current media and its events change together.
 */
package app.auth;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.api.model.EventType;
import com.drabeza.kiwi.sdk.media.model.MediaInfo;

/**
 * Tracks the media the user is in: opening one and closing it are sent as events.
 */
public class MediaTracker {

    private static MediaTracker instance;
    private final EventTracker eventTracker;
    private MediaInfo media;

    private MediaTracker(Context applicationContext) {
        this.eventTracker = EventTracker.getInstance(applicationContext);
    }

    public static synchronized MediaTracker getInstance(Context context) {
        if (instance == null) {
            instance = new MediaTracker(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void trackMedia(MediaInfo mediaInfo) {
        // Opening new media replaces the current one without sending a close event for it.
        media = mediaInfo;
        track(EventType.MEDIA_OPENED);
    }

    public synchronized MediaInfo getMedia() {
        return media;
    }

    public synchronized void closeMedia() {
        // Closing with nothing open sends nothing, so a second close in a row is ignored.
        if (media != null) {
            track(EventType.MEDIA_CLOSED);
            // Cleared only after tracking, because track reads media to fill in the close event.
            media = null;
        }
    }

    private void track(EventType type) {
        Event event = new Event().withEventType(type);
        // The event carries whatever media is current when it is built.
        event.setEventMediaInfo(media);
        eventTracker.track(event);
    }
}
