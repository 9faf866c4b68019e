/*
 * Carrier detection answer that KiwiPhoneProviderImpl reads from the JSON body; it has getters
 * only.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

public class DetectCarrierResponse {

    public enum Status {
        SUCCESS
    }

    private Status status;
    private Long carrierId;

    public Status getStatus() {
        return status;
    }

    public Long getCarrierId() {
        return carrierId;
    }
}
