/*
 * Carrier-billing operations: request a pincode, subscribe with a pincode, or restore a
 * subscription with authentication.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api;

import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.AuthenticatedCarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.CarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.ResponseStatus;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.RestoreSubscriptionRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.RestoreSubscriptionResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.SubscribeRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.SubscribeResponse;

/**
 * Carrier billing through the SBS. Every call returns at once; the outcome reaches the listener
 * on the main thread.
 */
public interface KiwiPurchaseSbs {

    /**
     * Sends a pincode request for the subscription; its listener receives only a ResponseStatus.
     */
    void requestPincode(SubscribeRequest subscribeRequest,
            CarrierBillingOperationCallbackListener<ResponseStatus> listener);

    /**
     * Besides the request, it takes the msisdn and a timeout in seconds, and reports through the
     * authenticated listener variant.
     */
    void restoreSubscriptionWithAuthentication(RestoreSubscriptionRequest restoreRequest, Long msisdn,
            Integer timeoutInSeconds,
            AuthenticatedCarrierBillingOperationCallbackListener<RestoreSubscriptionResponse> listener);

    /**
     * Takes the same SubscribeRequest type as requestPincode along with the pincode, and its
     * listener receives a SubscribeResponse.
     */
    void subscribeWithPincode(SubscribeRequest subscribeRequest, String pincode,
            CarrierBillingOperationCallbackListener<SubscribeResponse> listener);
}
