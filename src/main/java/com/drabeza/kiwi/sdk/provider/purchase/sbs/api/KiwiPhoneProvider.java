package com.drabeza.kiwi.sdk.provider.purchase.sbs.api;

import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.CarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.DetectCarrierResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.PhoneNumberRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.PhoneNumberResponse;

/**
 * Finds the carrier of a phone number, and the phone number of the device through a carrier's
 * msisdn proxy.
 */
public interface KiwiPhoneProvider {

    void detectCarrier(Long msisdn, CarrierBillingOperationCallbackListener<DetectCarrierResponse> listener);

    void getPhone(PhoneNumberRequest request, CarrierBillingOperationCallbackListener<PhoneNumberResponse> listener);
}
