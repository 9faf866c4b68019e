/*
 * Failure reason text that AccountFacet builds from a server status or an exception message.
 */
package com.drabeza.kiwi.sdk.api.model.account;

/**
 * Why fetching the account profile failed.
 */
public class FetchAccountResponse {

    private final String reason;

    public FetchAccountResponse(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // An exception with no message gives reason='null' here.
        return "FetchAccountResponse{reason='" + reason + "'}";
    }
}
