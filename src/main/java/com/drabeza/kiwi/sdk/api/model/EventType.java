/*
 * Kinds of analytics event; AnalyticsFacet.trackEvent always sends CUSTOM.
 */
package com.drabeza.kiwi.sdk.api.model;

public enum EventType {
    CUSTOM,
    PUSH_RECEIVED,
    MEDIA_OPENED,
    MEDIA_CLOSED
}
