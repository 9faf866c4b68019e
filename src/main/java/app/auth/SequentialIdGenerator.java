package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Numbers the steps of a session: each call hands out the next id, from 1 after a reset.
 */
public class SequentialIdGenerator {

    private static final String KEY = "sequential_id";
    private final SharedPreferences preferences;

    public SequentialIdGenerator(Context applicationContext) {
        this.preferences = applicationContext.getSharedPreferences("kiwi_session", Context.MODE_PRIVATE);
    }

    public synchronized void reset() {
        preferences.edit().putInt(KEY, 0).apply();
    }

    public synchronized int getSequentialId() {
        int id = preferences.getInt(KEY, 0) + 1;
        preferences.edit().putInt(KEY, id).apply();
        return id;
    }
}
