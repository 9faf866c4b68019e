/*
 * An analytics event, built by chaining withEventType and withName and then adding payload
 * entries. AnalyticsFacet makes one per trackEvent and passes it to EventTracker.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.media.model.MediaInfo;

import java.util.HashMap;
import java.util.Map;

public class Event {

    private EventType eventType;
    private String name;
    private final Map<String, String> payload = new HashMap<>();
    private MediaInfo eventMediaInfo;

    public Event withEventType(EventType eventType) {
        this.eventType = eventType;
        return this;
    }

    public Event withName(String name) {
        this.name = name;
        return this;
    }

    /**
     * A repeated key replaces the earlier value, so AnalyticsFacet's "duration" overwrites a
     * caller's own "duration" entry.
     */
    public void addToPayload(String key, String value) {
        payload.put(key, value);
    }

    public void setEventMediaInfo(MediaInfo eventMediaInfo) {
        this.eventMediaInfo = eventMediaInfo;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getPayload() {
        return payload;
    }

    public MediaInfo getEventMediaInfo() {
        return eventMediaInfo;
    }
}
