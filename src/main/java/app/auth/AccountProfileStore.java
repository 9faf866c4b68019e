/*
 * Saves one AccountProfile as a JSON string under a single key, reads it back into an
 * AccountProfile, and removes it on clear. It uses the same preferences file as AuthTokenStore.
 * One shared instance is built on the first getInstance call.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Keeps the profile of the signed-in account, as JSON, so it can be read without the network.
 */
public class AccountProfileStore {

    private static final String KEY_PROFILE = "account_profile";

    private static AccountProfileStore instance;
    private final SharedPreferences preferences;

    private AccountProfileStore(Context context) {
        // The file name matches AuthTokenStore's, so the two classes stay apart only by their
        // keys.
        this.preferences = context.getSharedPreferences("kiwi_auth_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized AccountProfileStore getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold on to whatever
            // context the first caller passed.
            instance = new AccountProfileStore(context.getApplicationContext());
        }
        return instance;
    }

    public void save(AccountProfile accountProfile) {
        // apply updates memory at once and writes to disk later, so a get right after save already
        // sees the new JSON.
        preferences.edit().putString(KEY_PROFILE, JsonUtils.writeValueAsString(accountProfile)).apply();
    }

    /**
     * Null when no profile is stored.
     */
    public AccountProfile get() {
        String json = preferences.getString(KEY_PROFILE, null);
        // The anonymous TypeReference subclass keeps the target type for Jackson when it reads the
        // JSON.
        return json == null ? null : JsonUtils.readValue(json, new TypeReference<AccountProfile>() {});
    }

    public void clear() {
        preferences.edit().remove(KEY_PROFILE).apply();
    }
}
