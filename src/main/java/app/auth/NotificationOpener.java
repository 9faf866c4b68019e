/*
 * Turns a received push intent into a new Android intent. openNotification reads the action and
 * open-method extras, falling back to START_ACTIVITY and to a default action built from the
 * package name. It then either starts an activity or sends a broadcast limited to this package.
 * broadcastNotification instead asks EndpointResolver for the receiver class names registered for
 * the action and sends one explicit broadcast to each. Every path copies the original intent's
 * extras onto the new intent.
 */
package app.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.ArrayList;

public class NotificationOpener {

    /**
     * Opens a notification in a very specific way. Will identify and switch which kind of notification
     * will be used to start the activity. If none is found, than assume start_activity
     */
    public static void openNotification(Context applicationContext, Intent originalIntent) {
        final String action = originalIntent.getStringExtra(PushExtraKey.PUSH_ACTION.getKey());
        final String notificationOpenMethodAsString = originalIntent.getStringExtra(PushExtraKey.NOTIFICATION_OPEN_METHOD.getKey());
        // fromValue gives null for a missing or unrecognised extra, which the check below replaces
        // with START_ACTIVITY.
        NotificationOpenMethod notificationOpenMethod = NotificationOpenMethod.fromValue(notificationOpenMethodAsString);

        if (notificationOpenMethod == null) {
            //We fallback to the default value in case of any inconsistencies or errors...
            notificationOpenMethod = NotificationOpenMethod.START_ACTIVITY;
        }

        String actionUri;
        if (action != null) {
            actionUri = action;
            KLog.d(NotificationOpener.class, "KIWI_SDK", "Action uri received: {0}.", action);

        } else {
            // With package name p the action becomes "p.KIWI_DEFAULT_OPEN_NOTIFICATION", so the
            // app needs a component declared for that action to handle pushes without an explicit
            // action.
            actionUri = applicationContext.getPackageName() + ".KIWI_DEFAULT_OPEN_NOTIFICATION";
            KLog.d(NotificationOpener.class, "KIWI_SDK", "Did not receive any action uri. Will start default activity with intent action = {0}", actionUri);
        }

        switch(notificationOpenMethod) {
            case START_ACTIVITY:
                startActivityForAction(applicationContext, actionUri, originalIntent.getExtras());//Just put the action and the extras to let the system resolve the activity

                break;
            case SEND_BROADCAST:
                sendBroadcastIntent(applicationContext, actionUri, originalIntent.getExtras());

                break;
            default:
                KLog.d(NotificationOpener.class, "KIWI_SDK", "NotificationOpenMethod {0} will not be handled.", notificationOpenMethod);
                break;
        }
    }

    private static void startActivityForAction(Context applicationContext, String actionUri, Bundle extras) {
        final Intent intent = new Intent(actionUri);
        // setPackage limits intent resolution to this app's own components.
        intent.setPackage(applicationContext.getPackageName());
        // NEW_TASK is needed to start an activity from a non-Activity context such as the
        // application context; SINGLE_TOP reuses the activity when it is already on top instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(extras);

        applicationContext.startActivity(intent);
    }

    public static void broadcastNotification(Context applicationContext, Intent originalIntent) {
        final String action = originalIntent.getStringExtra(PushExtraKey.PUSH_ACTION.getKey());

        // The default action here ends in KIWI_DEFAULT_SILENT_NOTIFICATION, unlike the
        // open-notification default, so silent pushes target different receivers.
        String actionUri = applicationContext.getPackageName() + ".KIWI_DEFAULT_SILENT_NOTIFICATION";
        if (action != null) {
            actionUri = action;
            KLog.d(NotificationOpener.class, "KIWI_SDK", "Action uri received: {0}.", action);

        } else {
            KLog.d(NotificationOpener.class, "KIWI_SDK", "Did not receive any action uri. Will start broadcast with intent action = {0}", actionUri);
        }

        // When no receivers are registered for the action, the list is empty and no broadcast is
        // sent.
        ArrayList<ComponentName> silentReceivers = findSilentReceivers(actionUri, applicationContext);
        for (ComponentName silentReceiver : silentReceivers) {
            sendBroadcastToReceiver(applicationContext, actionUri, originalIntent.getExtras(), silentReceiver);
        }
    }

    private static ArrayList<ComponentName> findSilentReceivers(String pushAction, Context applicationContext) {
        EndpointResolver endpointResolver = EndpointResolver.getInstance(applicationContext);
        // The lookup is keyed by the resolved action, so a custom push action needs its own
        // receiver list to reach anyone.
        Iterable<String> silentReceiverNames = endpointResolver.getSilentReceivers(pushAction);

        ArrayList<ComponentName> componentNames = new ArrayList<ComponentName>();
        for (String silentReceiverName : silentReceiverNames) {
            KLog.d(NotificationOpener.class, "KIWI_SDK", "Found AppSilentReceiver: {0}.", silentReceiverName);

            // ComponentName(context, className) ties each class name to this app's package.
            ComponentName componentName = new ComponentName(applicationContext, silentReceiverName);
            componentNames.add(componentName);
        }

        return componentNames;
    }

    private static void sendBroadcastIntent(Context applicationContext, String actionUri, Bundle extras) {
        final Intent broadcastIntent = new Intent(actionUri);
        // This is an implicit broadcast by action, but setPackage confines delivery to this app.
        broadcastIntent.setPackage(applicationContext.getPackageName());
        broadcastIntent.putExtras(extras);

        applicationContext.sendBroadcast(broadcastIntent);

        KLog.d(NotificationOpener.class, "KIWI_SDK", "Broadcast sent with intent: {0}", broadcastIntent);
    }

    private static void sendBroadcastToReceiver(Context applicationContext, String actionUri, Bundle extras, ComponentName silentReceiver) {
        final Intent broadcastIntent = new Intent(actionUri);
        broadcastIntent.putExtras(extras);
        // Setting the component makes the broadcast explicit, so only this one receiver gets it.
        broadcastIntent.setComponent(silentReceiver);

        applicationContext.sendBroadcast(broadcastIntent);

        KLog.d(NotificationOpener.class, "KIWI_SDK", "Broadcast sent with intent: {0}", broadcastIntent);
    }
}
