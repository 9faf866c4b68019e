package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

/**
 * For operations that wait for the pincode SMS themselves.
 */
public interface AuthenticatedCarrierBillingOperationCallbackListener<T> extends CarrierBillingOperationCallbackListener<T> {

    void onTimeout();

    void onMissingReceiveSMSPermission();
}
