package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

public interface CarrierBillingOperationCallbackListener<T> {

    void onSuccess(T response);

    /**
     * The response may be null when the call failed before the server answered.
     */
    void onError(T response);

    void onNetworkUnavailable();
}
