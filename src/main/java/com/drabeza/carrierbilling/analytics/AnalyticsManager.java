/*
 * Forwards named analytics events, optionally with string attributes, to a pluggable logger after
 * writing them to the debug log. The logger is held in a static field, so constructing any
 * instance replaces it for all instances. With a null logger, events reach only the debug log.
 */
package com.drabeza.carrierbilling.analytics;

import com.drabeza.carrierbilling.util.LogUtils;

import java.util.Map;

public class AnalyticsManager {
    private static AnalyticsEventLogger iEventLogger = null;
    private static AnalyticsManager sInstance = null;

    public AnalyticsManager(final AnalyticsEventLogger eventLogger) {
        iEventLogger = eventLogger;
        sInstance = this;
    }

    public void logEvent(final String event) {
        LogUtils.LOGD(AnalyticsManager.class.getSimpleName(), "Logging event: " + event);

        if (iEventLogger != null) {
            iEventLogger.logEvent(event);
        }
    }

    public void logEvent(final String event, final Map<String, String> attributes) {
        LogUtils.LOGD(AnalyticsManager.class.getSimpleName(), "Logging event: " + event);
        LogUtils.LOGD(AnalyticsManager.class.getSimpleName(), "With this attributes: " + attributes);

        if (iEventLogger != null) {
            iEventLogger.logEvent(event, attributes);
        }
    }
}
