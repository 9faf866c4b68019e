/*
 * Immutable pair of Google's purchase JSON and its signature; the sku is parsed from the JSON on
 * each getSku call.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase Google Play reports the user owns: its JSON data and Google's signature of it.
 */
public class Purchase {

    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        try {
            // Reads productId; a missing key or unparseable JSON both give null, e.g. {} returns
            // null.
            return new JSONObject(originalJson).optString("productId", null);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // Prints the raw JSON right after the word Purchase.
        return "Purchase" + originalJson;
    }
}
