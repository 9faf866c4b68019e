/*
 * Pairs a link-credential result status with the integration status the server reports, both kept
 * by StatusResponse. The getter returns the inherited status under its own name.
 */
package com.drabeza.kiwi.sdk.api.model.auth;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;

public class LinkAccountCredentialResponse extends StatusResponse<LinkAccountCredentialResultStatus> {

    public LinkAccountCredentialResponse(LinkAccountCredentialResultStatus status,
                                         AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        super(status, authenticationIntegrationStatus);
    }

    public LinkAccountCredentialResultStatus getLinkAccountCredentialResultStatus() {
        return status;
    }
}
