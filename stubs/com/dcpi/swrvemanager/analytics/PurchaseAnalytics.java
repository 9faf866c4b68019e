// Stand-in for the Swrve manager's PurchaseAnalytics event: keeps the values it was made with.
package com.dcpi.swrvemanager.analytics;

public class PurchaseAnalytics extends Analytics {
    public PurchaseAnalytics(String name, Integer cost, String currency, String rewardName) {
        super(name, cost, currency, rewardName);
    }

    public PurchaseAnalytics(String name, Integer cost, String currency, String rewardName, Integer quantity) {
        super(name, cost, currency, rewardName, quantity);
    }

    public PurchaseAnalytics(String name, Integer cost, String currency, String rewardName, Integer quantity, Integer level) {
        super(name, cost, currency, rewardName, quantity, level);
    }

    public PurchaseAnalytics(String name, Integer cost, String currency, String rewardName, Integer quantity, Integer level, String context) {
        super(name, cost, currency, rewardName, quantity, level, context);
    }

    public PurchaseAnalytics(String name, Integer cost, String currency, String rewardName, Integer quantity, Integer level, String context, String actionType) {
        super(name, cost, currency, rewardName, quantity, level, context, actionType);
    }

    public PurchaseAnalytics(String name, Integer cost, String currency, String rewardName, Integer quantity, Integer level, String context, String actionType, String subtype) {
        super(name, cost, currency, rewardName, quantity, level, context, actionType, subtype);
    }

    public PurchaseAnalytics(String name, Integer cost, String currency, String rewardName, Integer quantity, Integer level, String context, String actionType, String subtype, String subtype2) {
        super(name, cost, currency, rewardName, quantity, level, context, actionType, subtype, subtype2);
    }
}
