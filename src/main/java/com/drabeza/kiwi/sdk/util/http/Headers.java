/*
 * Mutable header map with fluent put.
 */
package com.drabeza.kiwi.sdk.util.http;

import java.util.HashMap;
import java.util.Map;

public class Headers {

    private static final String APPLICATION_KEY = "X-Kiwi-Application-Key";

    /**
     * HashMap keys are case-sensitive, so headers named "Content-Encoding" and "content-encoding"
     * would both be kept.
     */
    private final Map<String, String> headers = new HashMap<>();

    public static Headers create() {
        return new Headers();
    }

    public Headers withApplicationKey(String applicationKey) {
        return put(APPLICATION_KEY, applicationKey);
    }

    /**
     * Replaces any earlier value under the same name.
     */
    public Headers put(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public void putAll(Headers other) {
        headers.putAll(other.headers);
    }

    /**
     * Returns the live map, so changes made through it change these headers.
     */
    public Map<String, String> toMap() {
        return headers;
    }

    @Override
    public String toString() {
        return headers.toString();
    }
}
