package com.drabeza.kiwi.sdk.api.model;

public enum SubscriptionPlatform {
    SBS;

    /**
     * The constant with that name, or null for any other platform.
     */
    public static SubscriptionPlatform create(String name) {
        for (SubscriptionPlatform platform : values()) {
            if (platform.name().equals(name)) {
                return platform;
            }
        }
        return null;
    }
}
