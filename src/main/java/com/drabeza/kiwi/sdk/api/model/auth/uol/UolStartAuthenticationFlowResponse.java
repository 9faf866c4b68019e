/*
 * Fluent holder for the UOL start result: each with-method sets one field and returns this, so a
 * caller can chain the status, message and URL in any order. Fields that are never set stay null.
 */
package com.drabeza.kiwi.sdk.api.model.auth.uol;

/**
 * Start of the UOL authentication flow: the page to open in the browser, or why there is none.
 */
public class UolStartAuthenticationFlowResponse {

    private UolStartAuthenticationFlowStatus status;
    private String statusMessage;
    private String authUrl;

    public UolStartAuthenticationFlowResponse withStatus(UolStartAuthenticationFlowStatus status) {
        this.status = status;
        return this;
    }

    public UolStartAuthenticationFlowResponse withStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
        return this;
    }

    public UolStartAuthenticationFlowResponse withAuthUrl(String authUrl) {
        this.authUrl = authUrl;
        return this;
    }

    public UolStartAuthenticationFlowStatus getStatus() {
        return status;
    }

    /**
     * Null unless withAuthUrl was called.
     */
    public String getAuthUrl() {
        return authUrl;
    }

    @Override
    public String toString() {
        // Prints all three fields, the URL included.
        return "UolStartAuthenticationFlowResponse{status=" + status + ", statusMessage='" + statusMessage
                + "', authUrl='" + authUrl + "'}";
    }
}
