// Stand-in for the Swrve manager's NavigationActionAnalytics event: keeps the values it was made with.
package com.dcpi.swrvemanager.analytics;

import java.util.HashMap;

public class NavigationActionAnalytics extends Analytics {
    public NavigationActionAnalytics(String screen) {
        super(screen);
    }

    public NavigationActionAnalytics(String screen, String from) {
        super(screen, from);
    }

    public NavigationActionAnalytics(String screen, String from, String to) {
        super(screen, from, to);
    }

    public NavigationActionAnalytics(String screen, String from, String to, String module) {
        super(screen, from, to, module);
    }

    public NavigationActionAnalytics(String screen, String from, String to, String module, Integer order) {
        super(screen, from, to, module, order);
    }

    public NavigationActionAnalytics(String screen, String from, String to, String module, Integer order, HashMap<String, Object> custom) {
        super(screen, from, to, module, order, custom);
    }
}
