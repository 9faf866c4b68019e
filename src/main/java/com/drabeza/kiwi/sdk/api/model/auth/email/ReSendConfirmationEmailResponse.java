/*
 * Result of re-sending the confirmation email: a StatusResponse typed to
 * ReSendConfirmationEmailResultStatus and exposed through its own getter. Both constructor
 * arguments go to the base class unchanged.
 */
package com.drabeza.kiwi.sdk.api.model.auth.email;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.api.model.auth.StatusResponse;

public class ReSendConfirmationEmailResponse extends StatusResponse<ReSendConfirmationEmailResultStatus> {

    public ReSendConfirmationEmailResponse(ReSendConfirmationEmailResultStatus status, AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        super(status, authenticationIntegrationStatus);
    }

    public ReSendConfirmationEmailResultStatus getReSendConfirmationEmailResultStatus() {
        return status;
    }
}
