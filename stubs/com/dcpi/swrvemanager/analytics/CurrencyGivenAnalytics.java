// Stand-in for the Swrve manager's CurrencyGivenAnalytics event: keeps the values it was made with.
package com.dcpi.swrvemanager.analytics;

import java.util.HashMap;

public class CurrencyGivenAnalytics extends Analytics {
    public CurrencyGivenAnalytics(String currency, Integer amount) {
        super(currency, amount);
    }

    public CurrencyGivenAnalytics(String currency, Integer amount, Integer level) {
        super(currency, amount, level);
    }

    public CurrencyGivenAnalytics(String currency, Integer amount, Integer level, String context) {
        super(currency, amount, level, context);
    }

    public CurrencyGivenAnalytics(String currency, Integer amount, Integer level, String context, String actionType) {
        super(currency, amount, level, context, actionType);
    }

    public CurrencyGivenAnalytics(String currency, Integer amount, Integer level, String context, String actionType, String subtype) {
        super(currency, amount, level, context, actionType, subtype);
    }

    public CurrencyGivenAnalytics(String currency, Integer amount, Integer level, String context, String actionType, String subtype, String subtype2) {
        super(currency, amount, level, context, actionType, subtype, subtype2);
    }

    public CurrencyGivenAnalytics(String currency, Integer amount, Integer level, String context, String actionType, String subtype, String subtype2, HashMap<String, Object> custom) {
        super(currency, amount, level, context, actionType, subtype, subtype2, custom);
    }
}
