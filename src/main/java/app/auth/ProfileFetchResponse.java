/*
 * Response body of a profile fetch: the operation status and the account profile. The profile is
 * worth reading only when the status is SUCCESS.
 */
package app.auth;

import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

@KeepGettersSetters
public class ProfileFetchResponse {

    private ProfileOperationStatus operationStatus;
    private AccountProfile accountProfile;

    public ProfileOperationStatus getOperationStatus() {
        return operationStatus;
    }

    public AccountProfile getAccountProfile() {
        return accountProfile;
    }
}
