/*
 * Phone number answer that KiwiPhoneProviderImpl reads from the JSON body; it has getters only.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

public class PhoneNumberResponse {

    public enum Status {
        SUCCESS
    }

    private Status status;
    private Long phoneNumber;

    public Status getStatus() {
        return status;
    }

    public Long getPhoneNumber() {
        return phoneNumber;
    }
}
