/*
 * Pincode-send outcomes, each tied to a fixed Integer id that getId returns.
 */
package com.drabeza.kiwi.sdk.api.model.auth.msisdn;

public enum SendPincodeStatus {
    UNKNOWN_ERROR(-1),
    SUCCESS(1),
    INVALID_PARAMETERS(100);

    private final Integer id;

    SendPincodeStatus(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
