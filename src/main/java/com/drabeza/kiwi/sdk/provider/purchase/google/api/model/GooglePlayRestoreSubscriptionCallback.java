package com.drabeza.kiwi.sdk.provider.purchase.google.api.model;

public interface GooglePlayRestoreSubscriptionCallback {

    void onSuccess(SubscriptionResult result);

    /**
     * Kiwi did not accept the purchase; the result is null when the user owns none of the sku.
     */
    void onInvalid(SubscriptionResult result);

    /**
     * The purchase is being sent to Kiwi.
     */
    void onProcessing();

    void onErrorProcessing();
}
