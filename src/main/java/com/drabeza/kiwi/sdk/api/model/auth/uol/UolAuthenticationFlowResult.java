package com.drabeza.kiwi.sdk.api.model.auth.uol;

/**
 * Outcome of the UOL authentication flow, read from the URI that ends it; on success it carries
 * the access token to sign in with.
 */
public class UolAuthenticationFlowResult {

    private UolAuthenticationFlowResultStatus status;
    private String statusMessage;
    private String accessToken;

    public UolAuthenticationFlowResult withStatus(UolAuthenticationFlowResultStatus status) {
        this.status = status;
        return this;
    }

    public UolAuthenticationFlowResult withStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
        return this;
    }

    public UolAuthenticationFlowResult withAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public UolAuthenticationFlowResultStatus getStatus() {
        return status;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Leaves the access token out: results are logged.
     */
    @Override
    public String toString() {
        return "UolAuthenticationFlowResult{status=" + status + ", statusMessage='" + statusMessage + "'}";
    }
}
