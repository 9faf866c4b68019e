/*
 * Sign-in reply holding the sign-in status, the account profile and a link-subscription status.
 * The authentication integration status comes from IntegrationResponseBody through
 * getAuthenticationIntegrationStatus.
 */
package app.auth;

import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;

public class SignInResponseBody extends IntegrationResponseBody {

    private SignInOperationStatus signInOperationStatus;
    private AccountProfile accountProfile;
    private LinkSubscriptionOperationStatus linkSubscriptionOperationStatus;

    public SignInOperationStatus getSignInOperationStatus() {
        return signInOperationStatus;
    }

    public AccountProfile getAccountProfile() {
        return accountProfile;
    }

    public LinkSubscriptionOperationStatus getLinkSubscriptionOperationStatus() {
        return linkSubscriptionOperationStatus;
    }

    /**
     * The account profile is left out, so only the three statuses are printed.
     */
    @Override
    public String toString() {
        return "SignInResponseBody{signInOperationStatus=" + signInOperationStatus
                + ", authenticationIntegrationStatus=" + getAuthenticationIntegrationStatus()
                + ", linkSubscriptionOperationStatus=" + linkSubscriptionOperationStatus + '}';
    }
}
