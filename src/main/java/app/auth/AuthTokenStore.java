package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the auth token of the signed-in account; none is kept while signed out.
 */
public class AuthTokenStore {

    private static final String KEY_TOKEN = "auth_token";

    private static AuthTokenStore instance;
    private final SharedPreferences preferences;

    private AuthTokenStore(Context context) {
        this.preferences = context.getSharedPreferences("kiwi_auth_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized AuthTokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new AuthTokenStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    /**
     * A null token removes the stored one.
     */
    public void setToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public void clearToken() {
        setToken(null);
    }
}
