/*
 * Password-change result: a StatusResponse whose status type is ChangePasswordStatus, read back
 * through getChangePasswordStatus. The constructor passes both statuses straight to the base
 * class.
 */
package com.drabeza.kiwi.sdk.api.model.auth.email;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.api.model.auth.StatusResponse;

public class ChangePasswordResponse extends StatusResponse<ChangePasswordStatus> {

    public ChangePasswordResponse(ChangePasswordStatus status, AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        super(status, authenticationIntegrationStatus);
    }

    public ChangePasswordStatus getChangePasswordStatus() {
        return status;
    }
}
