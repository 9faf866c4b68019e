package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

public enum ResponseStatus {
    PINCODE_SENT_SUCCESSFULLY,
    SUBSCRIPTION_CREATED,
    SUBSCRIPTION_RESTORED,
    SUBSCRIPTION_CANCELED,
    INVALID_PINCODE,
    /** The answer could not be read. */
    CLIENT_ERROR,
    UNKNOWN_ERROR
}
