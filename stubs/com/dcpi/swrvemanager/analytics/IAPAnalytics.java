// Stand-in for the Swrve manager's IAPAnalytics event: keeps the values it was made with.
package com.dcpi.swrvemanager.analytics;

public class IAPAnalytics extends Analytics {
    public enum IAPStore {
        GOOGLE
    }

    public IAPAnalytics(String productId, Double price, Integer quantity, String currency, IAPStore store, String receipt, Integer variantId) {
        super(productId, price, quantity, currency, store, receipt, variantId);
    }

    public IAPAnalytics(String productId, Double price, Integer quantity, String currency, IAPStore store, String receipt, Integer variantId, String context) {
        super(productId, price, quantity, currency, store, receipt, variantId, context);
    }

    public IAPAnalytics(String productId, Double price, Integer quantity, String currency, IAPStore store, String receipt, Integer variantId, String context, String type) {
        super(productId, price, quantity, currency, store, receipt, variantId, context, type);
    }

    public IAPAnalytics(String productId, Double price, Integer quantity, String currency, IAPStore store, String receipt, Integer variantId, String context, String type, String subtype) {
        super(productId, price, quantity, currency, store, receipt, variantId, context, type, subtype);
    }
}
