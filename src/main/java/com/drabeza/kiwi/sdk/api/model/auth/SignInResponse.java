/*
 * Sign-in result that adds two fields to the status and integration status held by StatusResponse:
 * the account profile and the outcome of linking a subscription to the account. Both are set after
 * construction and stay null until set.
 */
package com.drabeza.kiwi.sdk.api.model.auth;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;

public class SignInResponse extends StatusResponse<SignInResultStatus> {

    private AccountProfile accountProfile;
    private LinkSubscriptionWithAccountResultStatus linkSubscriptionWithAccountResultStatus;

    public SignInResponse(SignInResultStatus status, AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        super(status, authenticationIntegrationStatus);
    }

    /**
     * Returns this, so the profile can be chained onto the constructor call.
     */
    public SignInResponse withAccountProfile(AccountProfile accountProfile) {
        this.accountProfile = accountProfile;
        return this;
    }

    public SignInResultStatus getSignInResultStatus() {
        return status;
    }

    public AccountProfile getAccountProfile() {
        return accountProfile;
    }

    /**
     * Unlike withAccountProfile this returns nothing, and in this class the value is read only by
     * toString.
     */
    public void setLinkSubscriptionWithAccountResultStatus(LinkSubscriptionWithAccountResultStatus status) {
        this.linkSubscriptionWithAccountResultStatus = status;
    }

    @Override
    public String toString() {
        // Appends both extra fields after the superclass text, e.g. SignInResponse{status=SUCCESS,
        // ...}{linkSubscriptionWithAccountResultStatus=null, accountProfile=...}.
        return super.toString() + "{linkSubscriptionWithAccountResultStatus="
                + linkSubscriptionWithAccountResultStatus + ", accountProfile=" + accountProfile + '}';
    }
}
