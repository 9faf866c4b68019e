package com.drabeza.kiwi.sdk.provider.purchase.google.api.model;

public interface GooglePlaySubscriptionFlowFinishedListener {

    void onSuccess(SubscriptionResult result);

    /**
     * Kiwi did not accept the purchase.
     */
    void onInvalid(SubscriptionResult result);

    /**
     * Nothing was bought, or the purchase could not be checked.
     */
    void onError();
}
