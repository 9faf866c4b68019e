package app.auth;

import android.content.Context;

public enum PushBroadcastAction {
    KIWI_PUSH_TOKEN_RECEIVED;

    /**
     * The package name plus the constant, e.g. "a.b.KIWI_PUSH_TOKEN_RECEIVED".
     */
    public String getAction(Context context) {
        return context.getPackageName() + "." + name();
    }
}
