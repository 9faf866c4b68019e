/*
 * Does nothing for any SBS operation. KiwiPurchaseSbsImpl hands it out when the SDK did not
 * initialise, so calls return without network use and no listener method is ever called.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.impl;

import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.KiwiPurchaseSbs;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.AuthenticatedCarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.CarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.ResponseStatus;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.RestoreSubscriptionRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.RestoreSubscriptionResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.SubscribeRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.SubscribeResponse;

/**
 * Handed out while the SDK is not initialised; it does nothing.
 */
public class NullKiwiPurchaseSbsImpl implements KiwiPurchaseSbs {

    /**
     * No pincode is requested and the listener is never called, so a caller waiting for it gets no
     * answer.
     */
    @Override
    public void requestPincode(SubscribeRequest subscribeRequest,
            CarrierBillingOperationCallbackListener<ResponseStatus> listener) {
    }

    /**
     * No restore or SMS wait takes place, and none of the listener's callbacks, including
     * onTimeout, is called.
     */
    @Override
    public void restoreSubscriptionWithAuthentication(RestoreSubscriptionRequest restoreRequest, Long msisdn,
            Integer timeoutInSeconds,
            AuthenticatedCarrierBillingOperationCallbackListener<RestoreSubscriptionResponse> listener) {
    }

    /**
     * Returns without sending the pincode; the listener gets neither onSuccess nor onError.
     */
    @Override
    public void subscribeWithPincode(SubscribeRequest subscribeRequest, String pincode,
            CarrierBillingOperationCallbackListener<SubscribeResponse> listener) {
    }
}
