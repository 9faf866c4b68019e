// Stand-in for the Swrve manager's ErrorAnalytics event: keeps the values it was made with.
package com.dcpi.swrvemanager.analytics;

import java.util.HashMap;

public class ErrorAnalytics extends Analytics {
    public ErrorAnalytics(String event) {
        super(event);
    }

    public ErrorAnalytics(String event, String type) {
        super(event, type);
    }

    public ErrorAnalytics(String event, String type, String context) {
        super(event, type, context);
    }

    public ErrorAnalytics(String event, String type, String context, HashMap<String, Object> params) {
        super(event, type, context, params);
    }
}
