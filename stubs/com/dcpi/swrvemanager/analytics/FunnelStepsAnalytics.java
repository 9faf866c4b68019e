// Stand-in for the Swrve manager's FunnelStepsAnalytics event: keeps the values it was made with.
package com.dcpi.swrvemanager.analytics;

import java.util.HashMap;

public class FunnelStepsAnalytics extends Analytics {
    public FunnelStepsAnalytics(String event, Integer sequence, String sequenceName) {
        super(event, sequence, sequenceName);
    }

    public FunnelStepsAnalytics(String event, Integer sequence, String sequenceName, String message) {
        super(event, sequence, sequenceName, message);
    }

    public FunnelStepsAnalytics(String event, Integer sequence, String sequenceName, String message, HashMap<String, Object> params) {
        super(event, sequence, sequenceName, message, params);
    }
}
