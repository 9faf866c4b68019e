package app.auth;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;
import com.drabeza.kiwi.sdk.api.model.auth.LinkSubscriptionWithAccountResultStatus;

/**
 * Keeps the local session in step with the account profile the servers return.
 */
public class ProfileSessionManager {

    private static ProfileSessionManager instance;
    private final AccountProfileStore profileStore;

    private ProfileSessionManager(Context context) {
        this.profileStore = AccountProfileStore.getInstance(context);
    }

    public static synchronized ProfileSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileSessionManager(context);
        }
        return instance;
    }

    public void updateAccountProfile(AccountProfile accountProfile) {
        profileStore.save(accountProfile);
    }

    /**
     * Same constant by name; null (the server left it out) stays null.
     */
    public static LinkSubscriptionWithAccountResultStatus toLinkSubscriptionResultStatus(LinkSubscriptionOperationStatus status) {
        return status == null ? null : LinkSubscriptionWithAccountResultStatus.valueOf(status.name());
    }
}
