/*
 * Restore answer: the status and message, plus the restored subscription.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

import com.drabeza.kiwi.sdk.api.model.Subscription;

public class RestoreSubscriptionResponse extends BaseSubscribeResponse<RestoreSubscriptionResponse> {

    private Subscription subscription;

    public Subscription getSubscription() {
        return subscription;
    }
}
