package com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model;

public interface GiftCardCallback {

    void onSuccess(GiftCardCreateSubscriptionResponse response);

    /**
     * The response is null when the server's answer could not be read.
     */
    void onError(GiftCardCreateSubscriptionResponse response);

    void onNetworkUnavailable();
}
