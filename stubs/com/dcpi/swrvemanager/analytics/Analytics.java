// Stand-in for the Swrve manager's analytics events: each keeps the values it was made with.
package com.dcpi.swrvemanager.analytics;

import java.util.Arrays;
import java.util.List;

public abstract class Analytics {
    private final List<Object> values;

    Analytics(Object... values) {
        this.values = Arrays.asList(values);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + values;
    }
}
