/*
 * Forgot-password result: a StatusResponse typed to ForgotPasswordResultStatus, read back through
 * getForgotPasswordResultStatus. The constructor hands both statuses to the base class unchanged.
 */
package com.drabeza.kiwi.sdk.api.model.auth.email;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.api.model.auth.StatusResponse;

public class ForgotPasswordResponse extends StatusResponse<ForgotPasswordResultStatus> {

    public ForgotPasswordResponse(ForgotPasswordResultStatus status, AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        super(status, authenticationIntegrationStatus);
    }

    public ForgotPasswordResultStatus getForgotPasswordResultStatus() {
        return status;
    }
}
