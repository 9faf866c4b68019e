/*
 * Sign-up result: it exposes the status held by StatusResponse through a sign-up getter and adds
 * no fields of its own.
 */
package com.drabeza.kiwi.sdk.api.model.auth;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;

public class SignUpResponse extends StatusResponse<SignUpResultStatus> {

    public SignUpResponse(SignUpResultStatus status, AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        super(status, authenticationIntegrationStatus);
    }

    public SignUpResultStatus getSignUpResultStatus() {
        return status;
    }
}
