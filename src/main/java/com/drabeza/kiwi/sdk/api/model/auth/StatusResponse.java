/*
 * Base of the typed authentication responses. Each subclass fixes S to its own status enum and
 * returns the protected status from a getter of its own.
 */
package com.drabeza.kiwi.sdk.api.model.auth;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;

/**
 * Result of an authentication call: its status and the integration status the server reported.
 */
public abstract class StatusResponse<S> {

    /**
     * Protected so that subclasses can return it; the integration status below is private and is
     * read here only by toString.
     */
    protected final S status;
    private final AuthenticationIntegrationStatus authenticationIntegrationStatus;

    protected StatusResponse(S status, AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        this.status = status;
        this.authenticationIntegrationStatus = authenticationIntegrationStatus;
    }

    @Override
    public String toString() {
        // getClass() gives the subclass name, e.g. SignUpResponse{status=SUCCESS,
        // authenticationIntegrationStatus=...}.
        return getClass().getSimpleName() + "{status=" + status
                + ", authenticationIntegrationStatus=" + authenticationIntegrationStatus + '}';
    }
}
