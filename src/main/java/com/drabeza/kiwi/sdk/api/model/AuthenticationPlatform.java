package com.drabeza.kiwi.sdk.api.model;

/**
 * Platforms a credential can belong to; the id is what the servers know them by.
 */
public enum AuthenticationPlatform {
    EMAIL(1);

    private final int id;

    AuthenticationPlatform(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
