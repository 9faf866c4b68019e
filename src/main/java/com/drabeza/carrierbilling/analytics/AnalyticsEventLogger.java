package com.drabeza.carrierbilling.analytics;

import java.util.Map;

/**
 * Receives the events logged through AnalyticsManager.
 */
public interface AnalyticsEventLogger {

    void logEvent(String event);

    void logEvent(String event, Map<String, String> attributes);
}
