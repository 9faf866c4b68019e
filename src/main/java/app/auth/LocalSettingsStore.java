/*
 * Creates a random UUID for the install id and another for the user id the first time each is
 * read. Both are kept in a private preferences file, so later reads return the same values.
 * getUserInfo pairs the two ids with the device's current language, and getClientInfo returns the
 * same thing.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.api.model.UserInfo;

import java.util.Locale;
import java.util.UUID;

/**
 * The ids of this installation, made once and kept in the SDK's preferences.
 */
public class LocalSettingsStore {

    private static LocalSettingsStore instance;
    private final SharedPreferences preferences;

    private LocalSettingsStore(Context applicationContext) {
        this.preferences = applicationContext.getSharedPreferences("kiwi_local_settings", Context.MODE_PRIVATE);
    }

    public static synchronized LocalSettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalSettingsStore(context.getApplicationContext());
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        // The language is read from the default Locale on every call, so it follows changes to the
        // device setting; the ids never change once stored.
        return new UserInfo(getOrCreateId("app_install_id"), getOrCreateId("user_id"), Locale.getDefault().getLanguage());
    }

    public UserInfo getClientInfo() {
        return getUserInfo();
    }

    /**
     * Synchronized so that two threads reading a missing id at once do not each create and store a
     * different UUID.
     */
    private synchronized String getOrCreateId(String key) {
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk later, but the new id is visible at once to later reads in this
            // process.
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }
}
