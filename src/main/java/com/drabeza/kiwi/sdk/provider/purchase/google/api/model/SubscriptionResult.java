package com.drabeza.kiwi.sdk.provider.purchase.google.api.model;

import com.drabeza.kiwi.sdk.api.model.Subscription;

/**
 * Kiwi's answer to a Google Play purchase: the subscription it paid for, or none.
 */
public class SubscriptionResult {

    private Subscription subscription;

    public Subscription getSubscription() {
        return subscription;
    }
}
