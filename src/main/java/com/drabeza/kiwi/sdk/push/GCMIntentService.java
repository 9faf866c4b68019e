/*
 * Processes incoming GCM push intents on a JobIntentService work queue. enqueueWork schedules the
 * work under the GCM job id, and onHandleWork skips Google's instance-id pushes and routes the
 * rest by message type. For ordinary messages, onMessage tracks a PUSH_RECEIVED event and drops a
 * publication id it has already seen. It then picks an action from the push type, which can come
 * from an externally fetched payload, and either posts a notification, stays silent, or
 * rebroadcasts the intent to the app. Protected hooks let subclasses replace the payload lookup,
 * the notification content and intent, the icons and the dispatch step.
 */
package com.drabeza.kiwi.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.api.model.EventType;
import com.drabeza.kiwi.sdk.media.model.MediaInfo;
import com.drabeza.kiwi.sdk.receiver.NotificationReceiver;
import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.KeepPublicProtectedClassMemberNames;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import app.auth.ChannelNameFormatter;
import app.auth.EventTracker;
import app.auth.JobType;
import app.auth.MediaInfoExtractor;
import app.auth.NotificationOpener;
import app.auth.PushExtraKey;
import app.auth.ReceivedPublicationStore;

@KeepPublicProtectedClassMemberNames
public class GCMIntentService extends JobIntentService {

    public static final String TAG = "KIWI_SDK";

    public static final String KIWI_PUSH_NOTIFICATION = "KIWI_PUSH_NOTIFICATION";

    /**
     * Resolved once when the class loads; JobIntentService needs the same job id on every enqueue
     * for this class.
     */
    private static final Integer GCM_JOB_ID = JobType.GCM.getJobId();

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GCMIntentService.class, GCM_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        final Bundle extras = intent.getExtras();

        try {
            final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            final String messageType = gcm.getMessageType(intent);

            // When extras are null or empty, nothing is handled, whatever the message type.
            if (extras != null && !extras.isEmpty()) {

                // This is a kiwi specific behaviour. Depending on the provider the message comes empty but with a
                // specific identifier like 'google.com/iid'. If so, we will suppress its notification and
                // won't be dispatching it to the application.
                if (GOOGLE_IDENTIFIER.equals(extras.getString(EXTRA_KEY_FROM))) {
                    KLog.i(this, TAG, "Received empty push from google, will not handle it");
                    return;
                }

                // Message types other than these three fall through and are ignored.
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                    onMessage(this, intent);

                } else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

                    onError(this, intent);

                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

                    onDeletedMessages(this, intent);
                }
            }

        } catch (Exception e) {
            // Catches everything, including exceptions from subclass hooks, so a bad push is
            // logged and the work item still finishes.
            KLog.e(this, TAG, "FAILED to handle intent on GCMIntentService. message={0}", e.getMessage(), e);
        }
    }

    protected void onMessage(Context context, Intent intent) {
        KLog.d(this, TAG, "Received message. Extras: {0}", intent.getExtras());

        //default action.
        PushAction action = PushAction.CREATE_NOTIFICATION;

        String publicationId = intent.getStringExtra(PushExtraKey.PUBLICATION_ID.getKey());
        final MediaInfo eventMediaInfo = MediaInfoExtractor.extract(intent);

        // The received event is tracked before the duplicate check, so a repeated publication is
        // still counted as received.
        final Event receivedPushEvent = new Event().withEventType(EventType.PUSH_RECEIVED);

        // A blank id is kept out of the event payload, but only a null id skips the duplicate
        // check below, so a blank id is still registered.
        if (publicationId != null && !publicationId.trim().isEmpty()) {
            receivedPushEvent.addToPayload(PushExtraKey.PUBLICATION_ID.getKey(), publicationId);
        }

        if (eventMediaInfo != null) {
            receivedPushEvent.setEventMediaInfo(eventMediaInfo);
        }

        EventTracker.getInstance(context).track(receivedPushEvent);

        // Registering the id is a side effect of the check, so a second push with the same id
        // returns here.
        if ((publicationId != null) && (!isNewPublication(publicationId, context))) {
            KLog.e(this, TAG, "Had Already received this push publication. It will not be processed. PublicationId: {0}", publicationId);
            return;
        }

        // In the external-content path, the action and extras change only if the fetched payload
        // has a push type. With the default empty payload, the action stays CREATE_NOTIFICATION
        // and the intent keeps its own extras.
        if (intent.getStringExtra(PushExtraKey.PUSH_CONTENT_ID.getKey()) != null) {
            String messageId = intent.getStringExtra(PushExtraKey.PUSH_CONTENT_ID.getKey());

            KLog.d(this, TAG, "Will retrieve content of pushMessage from external push server. Id of the message: {0}", messageId);

            //If there is an external message to retrieve, the action will be defined externally. This can be defined in a custom implementation.
            final Map<String, String> payload = recoverPushPayload(messageId);

            KLog.d(this, TAG, "Push content retrieved from external: {0}", payload);

            if (payload.get(PushExtraKey.PUSH_TYPE.getKey()) != null) {
                action = PushAction.parse(payload.get(PushExtraKey.PUSH_TYPE.getKey()));
                // Merging the payload into the intent lets buildNotification and the broadcast
                // read the alert and message fields from it.
                putPayloadExtras(intent, payload);
            }

        } else {
            //In case there is not any external message, the standard one, that is contained in the push message has the content and the type.
            action = PushAction.parse(intent.getStringExtra(PushExtraKey.PUSH_TYPE.getKey()));
        }

        // parse returns null for a missing type, a non-numeric type or an unknown code such as
        // "7", and each of these falls back to a notification. "-1" parses to INVALID and is only
        // logged by the default branch.
        if (action == null) {
            action = PushAction.CREATE_NOTIFICATION;
        }

        KLog.d(this, TAG, "Action to perform: {0}", action);

        switch (action) {

            case CREATE_NOTIFICATION:
                showNotification(context, intent);
                break;
            case SDK_SILENT:
                KLog.d(this, TAG, "Kiwi silent notification.");
                break;
            case APP_SILENT:
                KLog.d(NotificationOpener.class, TAG, "App silent notification received - it will be handled by app.");
                // Hands the intent, with any merged payload extras, to the app through
                // NotificationOpener instead of showing anything.
                NotificationOpener.broadcastNotification(context, intent);
                break;
            default:
                KLog.w(this, TAG, "Action {0} will not be handled.", action);
                break;
        }
    }

    /**
     * An external store can be used for a bigger message content
     *
     * @param externalId
     */
    protected Map<String, String> recoverPushPayload(String externalId) {
        // Subclasses override this to fetch large content. Returning null would throw at the
        // push-type lookup in onMessage, where onHandleWork's catch logs it.
        return new HashMap<String, String>();
    }

    protected void onDeletedMessages(Context context, Intent intent) {
        KLog.i(this, TAG, "Received deleted messages notification.");
    }

    public void onError(Context context, Intent intent) {
        KLog.i(this, TAG, "Received error: {0}", intent);
    }

    /**
     * Failures while building or posting, such as the missing-fields IllegalArgumentException, are
     * logged here, so no notification appears and onMessage carries on normally.
     */
    private void showNotification(Context context, Intent intent) {

        try {
            Notification notification = buildNotification(context, intent);
            dispatchNotification(notification, context, intent);

        } catch (Exception e) {
            KLog.e(this, TAG, "Exception occurred creating notification. message: {0}", e.getMessage(), e);
        }
    }


    protected Notification buildNotification(Context context, Intent intent) {
        final String notificationAlert = intent.getStringExtra(PushExtraKey.NOTIFICATION_ALERT.getKey());
        final String notificationMsg = intent.getStringExtra(PushExtraKey.NOTIFICATION_MESSAGE.getKey());
        final String notificationTicker = intent.getStringExtra(PushExtraKey.NOTIFICATION_TICKER.getKey());

        // At least one of alert, message or ticker must be non-empty. With only a ticker, the
        // notification is built with a null title and text.
        if ((notificationAlert == null || "".equals(notificationAlert))
                && (notificationMsg == null || "".equals(notificationMsg))
                && (notificationTicker == null || "".equals(notificationTicker))) {
            throw new IllegalArgumentException("Cannot create notification without proper fields.");
        }

        // Resolved first because on Android O and later the channel must exist before the
        // notification is posted to it.
        final String channelId = getChannelId(intent);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setUsesChronometer(false);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setTicker(notificationTicker);
        notificationBuilder.setContentTitle(notificationAlert);
        notificationBuilder.setContentText(notificationMsg);
        notificationBuilder.setSmallIcon(getSmallIcon(context, intent));
        notificationBuilder.setLargeIcon(getLargeIcon(context, intent));
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg));

        final Intent notificationIntent = getNotificationIntent(context, intent);

        // Every notification uses request code 0 and the same receiver and action, so they share
        // one PendingIntent. FLAG_UPDATE_CURRENT then replaces its extras with the latest push's.
        final PendingIntent contentIntent =
                PendingIntent.getBroadcast(context,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(contentIntent);

        // Runs after all defaults are set, so a subclass can override any of them.
        customizeNotification(notificationBuilder, context, intent);

        KLog.d(this,
                TAG,
                "About to create notification with following parameters: ticker={0}, title={1}, message={2}, intentAction={3}, extras: {4}",
                notificationTicker, notificationAlert, notificationMsg, notificationIntent.getAction(), notificationIntent.getExtras());

        return notificationBuilder.build();
    }

    /**
     * Before Android O it returns "default" without creating a channel. On O and later it takes
     * the channel id from the push, or "default", and creates or refreshes that channel on each
     * call. Its name comes from ChannelNameFormatter with underscores turned into spaces.
     */
    private String getChannelId(Intent intent) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return KIWI_DEFAULT_CHANNEL_ID;
        }

        final String channelId = Optional.ofNullable(intent.getStringExtra(PushExtraKey.NOTIFICATION_CHANNEL_ID.getKey()))
                .orElse(KIWI_DEFAULT_CHANNEL_ID);

        final NotificationManager notificationManager = getSystemService(NotificationManager.class);

        // Without a NotificationManager, no channel is created and the default id is returned.
        if (notificationManager == null) {
            return KIWI_DEFAULT_CHANNEL_ID;
        }

        final String channelName = ChannelNameFormatter.format(channelId)
                .replaceAll("_", " ");

        final NotificationChannel channel = new NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT);

        notificationManager.createNotificationChannel(channel);

        return channelId;
    }

    protected void dispatchNotification(Notification notification, Context context, Intent intent) {

        // A fixed id of 0 means each new push notification replaces the one already shown.
        int notificationId = 0;

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    protected Intent getNotificationIntent(Context context, Intent intent) {

        // The broadcast goes explicitly to NotificationReceiver with an action scoped to the
        // package; a package "com.example.app" gives "com.example.app.KIWI_PUSH_NOTIFICATION".
        final String action = context.getPackageName() + "." + KIWI_PUSH_NOTIFICATION;
        final Intent notificationIntent = new Intent(context, NotificationReceiver.class);

        notificationIntent.setAction(action);
        // Copies every push extra, so the receiver sees the same keys the push carried.
        notificationIntent.putExtras(intent.getExtras());

        return notificationIntent;
    }

    protected int getSmallIcon(Context context, Intent intent) {
        final ApplicationInfo contextAppInfo = context.getApplicationInfo();

        // Uses the app's own icon when it has one and falls back to the system alert icon when the
        // icon resource is 0.
        int smallIcon = android.R.drawable.ic_dialog_alert;

        if (contextAppInfo != null && contextAppInfo.icon != 0) {
            smallIcon = contextAppInfo.icon;
        }

        return smallIcon;
    }

    protected void customizeNotification(NotificationCompat.Builder notificationBuilder, Context context, Intent intent) {}

    protected Bitmap getLargeIcon(Context context, Intent intent) {
        return null;
    }

    /**
     * A payload key that already exists in the intent overwrites the extra carried by the push.
     */
    private void putPayloadExtras(final Intent intent, final Map<String, String> payload) {
        for (final String key : payload.keySet()) {
            intent.putExtra(key, payload.get(key));
        }
    }

    /**
     * Maps the numeric push type to what onMessage does: 0 notify, 1 SDK silent, 2 app silent, -1
     * invalid.
     */
    public enum PushAction {
        CREATE_NOTIFICATION(0), SDK_SILENT(1), APP_SILENT(2), INVALID(-1);

        Integer code;

        PushAction(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }


        /**
         * Returns null, after logging, for a null or non-numeric string, because Integer.parseInt
         * throws NumberFormatException.
         */
        public static PushAction parse(String codeAsString) {

            try {
                Integer codeAsInt = Integer.parseInt(codeAsString);
                return fromCode(codeAsInt);
            } catch (Exception e) {
                KLog.e(GCMIntentService.class, TAG, "Error while trying to convert actionType: {0} to integer", codeAsString);
                return null;
            }
        }

        /**
         * Returns null for a code with no constant, including a null code, since equals(null) is
         * false.
         */
        public static PushAction fromCode(Integer code) {
            for (PushAction param : values()) {
                if (param.getCode().equals(code)) return param;
            }
            return null;
        }
    }


    /**
     * A new store is created per call; a false result makes onMessage drop the push as a repeat.
     */
    private boolean isNewPublication(String publicationId, Context context) {
        final ReceivedPublicationStore store = new ReceivedPublicationStore(context);

        return store.registerPublication(publicationId);
    }

    /**
     * Used before Android O and whenever the push carries no channel id.
     */
    public static final String KIWI_DEFAULT_CHANNEL_ID = "default";

    public static final String EXTRA_KEY_FROM = "from";
    /**
     * The "from" value onHandleWork compares against to skip a push without handling it.
     */
    public static final String GOOGLE_IDENTIFIER = "google.com/iid";

}
