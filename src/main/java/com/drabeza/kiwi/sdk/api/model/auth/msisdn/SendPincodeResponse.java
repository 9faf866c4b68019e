/*
 * Pincode-send result holding the send status and the integration status. Unlike the
 * StatusResponse types, it has a getter for both fields and a no-argument constructor used when
 * the response body is read.
 */
package com.drabeza.kiwi.sdk.api.model.auth.msisdn;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * Answer of the Kiwi servers to a request to send a pincode by SMS; also the response body read
 * from the wire.
 */
@KeepGettersSetters
public class SendPincodeResponse {

    private SendPincodeStatus sendPincodeStatus;
    private AuthenticationIntegrationStatus authenticationIntegrationStatus;

    /**
     * Package-private, and leaves both fields null until they are filled from the response body.
     */
    SendPincodeResponse() {
    }

    public SendPincodeResponse(SendPincodeStatus sendPincodeStatus,
                               AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        this.sendPincodeStatus = sendPincodeStatus;
        this.authenticationIntegrationStatus = authenticationIntegrationStatus;
    }

    public SendPincodeStatus getSendPincodeStatus() {
        return sendPincodeStatus;
    }

    public AuthenticationIntegrationStatus getAuthenticationIntegrationStatus() {
        return authenticationIntegrationStatus;
    }

    @Override
    public String toString() {
        // Prints both statuses; either one may be null if the body did not carry it.
        return "SendPincodeResponse{sendPincodeStatus=" + sendPincodeStatus
                + ", authenticationIntegrationStatus=" + authenticationIntegrationStatus + '}';
    }
}
