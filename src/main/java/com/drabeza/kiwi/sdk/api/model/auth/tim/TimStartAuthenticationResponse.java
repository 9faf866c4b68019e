package com.drabeza.kiwi.sdk.api.model.auth.tim;

/**
 * Start of the TIM authentication flow: the page to open in the browser, or why there is none.
 */
public class TimStartAuthenticationResponse {

    private final TimStartAuthenticationStatus status;
    private final String authUrl;
    private final String statusMessage;

    public TimStartAuthenticationResponse(TimStartAuthenticationStatus status, String authUrl, String statusMessage) {
        this.status = status;
        this.authUrl = authUrl;
        this.statusMessage = statusMessage;
    }

    public TimStartAuthenticationStatus getStatus() {
        return status;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    @Override
    public String toString() {
        return "TimStartAuthenticationResponse{status=" + status + ", authUrl='" + authUrl
                + "', statusMessage='" + statusMessage + "'}";
    }
}
