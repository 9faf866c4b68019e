/*
 * Typed read and write wrapper over one private SharedPreferences file. Each write puts a single
 * value on the shared editor, commits it synchronously and returns commit's success flag. Each
 * read returns a fixed default when the key is absent.
 */
package com.drabeza.carrierbilling.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static final String PREF_NAME = "app_preferences.xml";

    private SharedPreferences mSharedPreferences;

    private SharedPreferences.Editor mEditor;

    private Context mContext;

    /**
     * Uses the private "carrier-billing-sdk" file. One editor is reused for every write on this
     * instance.
     */
    public PreferenceUtil(Context context) {

        this.mContext = context;

        this.mSharedPreferences = context.getSharedPreferences(
                "carrier-billing-sdk", Context.MODE_PRIVATE);

        this.mEditor = mSharedPreferences.edit();

    }

    public boolean removeValue(String key) {

        mEditor.remove(key);

        // commit writes on the calling thread and reports whether the change was stored.
        return mEditor.commit();
    }

    public boolean writeBoolean(String key, boolean value) {

        mEditor.putBoolean(key, value);

        return mEditor.commit();
    }

    public boolean readBoolean(String key) {

        // A missing key reads as false, so a stored false and no value look the same.
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean writeString(String key, String value) {

        mEditor.putString(key, value);

        return mEditor.commit();
    }

    public String readString(String key) {

        // A missing key reads as an empty string.
        return mSharedPreferences.getString(key, "");
    }

    public boolean writeFloat(String key, float value) {

        mEditor.putFloat(key, value);

        return mEditor.commit();
    }

    public float readFloat(String key) {

        // A missing key reads as -1, so a stored -1 cannot be told apart from a missing key; the
        // int and long reads below behave the same way.
        return mSharedPreferences.getFloat(key, -1);
    }

    public boolean writeInt(String key, int value) {

        mEditor.putInt(key, value);

        return mEditor.commit();
    }

    public int readInt(String key) {

        return mSharedPreferences.getInt(key, -1);
    }

    public boolean writeLong(String key, long value) {

        mEditor.putLong(key, value);

        return mEditor.commit();
    }

    public long readLong(String key) {

        return mSharedPreferences.getLong(key, -1);
    }

}
