// Stand-in for the Swrve manager's ActionAnalytics event: keeps the values it was made with.
package com.dcpi.swrvemanager.analytics;

import java.util.HashMap;

public class ActionAnalytics extends Analytics {
    public ActionAnalytics(String event) {
        super(event);
    }

    public ActionAnalytics(String event, String subevent) {
        super(event, subevent);
    }

    public ActionAnalytics(String event, String subevent, Integer level) {
        super(event, subevent, level);
    }

    public ActionAnalytics(String event, String subevent, Integer level, String tier2) {
        super(event, subevent, level, tier2);
    }

    public ActionAnalytics(String event, String subevent, Integer level, String tier2, String tier3) {
        super(event, subevent, level, tier2, tier3);
    }

    public ActionAnalytics(String event, String subevent, Integer level, String tier2, String tier3, String tier4) {
        super(event, subevent, level, tier2, tier3, tier4);
    }

    public ActionAnalytics(String event, String subevent, Integer level, String tier2, String tier3, String tier4, String context) {
        super(event, subevent, level, tier2, tier3, tier4, context);
    }

    public ActionAnalytics(String event, String subevent, Integer level, String tier2, String tier3, String tier4, String context, String message) {
        super(event, subevent, level, tier2, tier3, tier4, context, message);
    }

    public ActionAnalytics(String event, String subevent, Integer level, String tier2, String tier3, String tier4, String context, String message, HashMap<String, Object> params) {
        super(event, subevent, level, tier2, tier3, tier4, context, message, params);
    }
}
