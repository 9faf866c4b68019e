package com.drabeza.kiwi.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.api.model.EventType;
import com.drabeza.kiwi.sdk.media.model.MediaInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.auth.EventTracker;
import app.auth.MediaTracker;
import app.auth.SessionManager;

public class AnalyticsFacet {

    /**
     * Start times of the timed events not yet tracked, by event name (which may be null).
     */
    private static final Map<String, Long> timedEventStarts = Collections.synchronizedMap(new HashMap<String, Long>());

    private final Context context;

    public AnalyticsFacet(Context applicationContext) {
        this.context = applicationContext;
    }

    public void startSession(Activity activity) {
        SessionManager.getInstance(context).startSession(activity);
    }

    public void stopSession(Activity activity) {
        SessionManager.getInstance(context).stopSession();
    }

    /**
     * When a timed event of this name was started, the event carries the milliseconds since then
     * as "duration".
     */
    public void trackEvent(String eventName, Map<String, String> payload) {
        Event event = new Event().withEventType(EventType.CUSTOM).withName(eventName);
        if (payload != null) {
            for (Map.Entry<String, String> entry : payload.entrySet()) {
                event.addToPayload(entry.getKey(), entry.getValue());
            }
        }
        Long start = timedEventStarts.remove(eventName);
        if (start != null) {
            event.addToPayload("duration", String.valueOf(SystemClock.elapsedRealtime() - start));
        }
        EventTracker.getInstance(context).track(event);
    }

    public void startTrackTimeEvent(String eventName, Map<String, String> payload) {
        timedEventStarts.put(eventName, SystemClock.elapsedRealtime());
    }

    /**
     * The media the session is in, or null.
     */
    public MediaInfo getTrackedMedia() {
        return MediaTracker.getInstance(context).getMedia();
    }
}
