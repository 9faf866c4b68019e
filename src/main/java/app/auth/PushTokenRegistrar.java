package app.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drabeza.kiwi.sdk.util.action.KiwiActionParameter;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.io.IOException;

/**
 * Class to handle the generation/retrieval of a registration id for push notifications.
 * It uses gcm to retrieve this id.
 */
public class PushTokenRegistrar {
    /**
     * At most five attempts; only an IOException from register uses one up.
     */
    private static final Integer maxRetries = 5;

    /**
     * Perform the retrieval, retries it if it failed and notifies a listener and the app about the result of the operation.
     *
     * @param applicationContext the app context
     * @param senderId the GCM sender id
     * @param listener a listener to notify the caller about the result
     */
    public static void retrieveToken(final Context applicationContext, String senderId, final PushRegistrationListener listener) {
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(applicationContext);

        String registrationId = null;
        Integer retries = maxRetries;
        // Ends at the first non-null id or after five IOExceptions. Any other exception escapes
        // without a listener callback. register does network I/O and blocks the calling thread.
        while (registrationId == null && retries > 0) {
            try {
                registrationId = gcm.register(senderId);

            } catch (IOException ex) {
                retries = retries - 1;

                if (Log.isLoggable("KIWI_SDK", Log.DEBUG)) {
                    if (retries > 0) {
                        KLog.d(PushTokenRegistrar.class, "KIWI_SDK", "Could not get Gcm registrationId. Will retry more {0} times. message: {1}", retries, ex.getMessage());
                    } else {
                        KLog.d(PushTokenRegistrar.class, "KIWI_SDK", "Unable to retrieve Gcm registrationId. message: {0}", ex.getMessage());
                    }
                }
            }
        }

        // A blank or whitespace-only id counts as failure, so the listener always gets exactly one
        // of its two callbacks.
        if (registrationId == null || registrationId.trim().isEmpty()) {
            listener.onRegistrationFailed();

        } else {
            // The listener hears of success before the broadcast. A broadcast failure is only
            // logged and never reaches the listener.
            listener.onRegistered(registrationId);
            broadcastToken(applicationContext, registrationId);
        }
    }

    private static void broadcastToken(Context applicationContext, String registrationId) {
        final Intent notification = new Intent();
        notification.setAction(PushBroadcastAction.KIWI_PUSH_TOKEN_RECEIVED.getAction(applicationContext));
        // Limiting delivery to this package keeps the token inside the app.
        notification.setPackage(applicationContext.getPackageName());
        notification.putExtra(KiwiActionParameter.PUSH_TOKEN.name(), registrationId);

        try {
            applicationContext.sendBroadcast(notification);

        } catch (Exception ex) {
            KLog.e(PushTokenRegistrar.class, "KIWI_SDK", "Unexpected error broadcasting intent for advise push token received! message=" + ex.getMessage(), ex);
        }
    }
}
