// Stand-in for the Swrve manager's TimingAnalytics event: keeps the values it was made with.
package com.dcpi.swrvemanager.analytics;

import java.util.HashMap;

public class TimingAnalytics extends Analytics {
    public TimingAnalytics(Integer time, String item) {
        super(time, item);
    }

    public TimingAnalytics(Integer time, String item, Integer seq) {
        super(time, item, seq);
    }

    public TimingAnalytics(Integer time, String item, Integer seq, String stepName) {
        super(time, item, seq, stepName);
    }

    public TimingAnalytics(Integer time, String item, Integer seq, String stepName, HashMap<String, Object> custom) {
        super(time, item, seq, stepName, custom);
    }
}
