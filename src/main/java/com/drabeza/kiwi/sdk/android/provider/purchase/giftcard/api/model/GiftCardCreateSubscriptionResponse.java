package com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model;

public class GiftCardCreateSubscriptionResponse {

    private GiftCardCreateSubscriptionStatus status;
    private KiwiSubscription subscription;

    public GiftCardCreateSubscriptionStatus getStatus() {
        return status;
    }

    /**
     * The subscription the gift card paid for; null when it was not redeemed.
     */
    public KiwiSubscription getSubscription() {
        return subscription;
    }
}
