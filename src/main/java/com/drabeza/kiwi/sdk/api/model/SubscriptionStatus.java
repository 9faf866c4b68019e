package com.drabeza.kiwi.sdk.api.model;

public enum SubscriptionStatus {
    ACTIVE,
    TRIAL;

    /**
     * The constant with that name, or null for any other status.
     */
    public static SubscriptionStatus create(String name) {
        for (SubscriptionStatus status : values()) {
            if (status.name().equals(name)) {
                return status;
            }
        }
        return null;
    }
}
