/*
 * Checks the SDK's push path under Robolectric: token registration through PushTokenRegistrar, the
 * handling of an arriving push in GCMIntentService.onHandleWork, and the tap on a posted
 * notification through NotificationReceiver. setUp starts KiwiStandInServer before each test. One
 * test swaps the analytics route for a recording one and re-registers CoreRoutes in a finally
 * block, so the normal routes come back even when an assertion fails. Push intents come from the
 * push helper, which sets a publication id, the alert that becomes the notification title, and a
 * fixed message; each test chains the action and type extras it needs.
 */
package com.drabeza.kiwi.sdk.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.drabeza.carrierbilling.CarrierBillingTestSupport;
import com.drabeza.kiwi.sdk.receiver.NotificationReceiver;
import com.telrivia.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.auth.PushExtraKey;
import app.auth.PushRegistrationListener;
import app.auth.PushTokenRegistrar;
import kiwi.server.CoreRoutes;
import kiwi.server.KiwiStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        KiwiStandInServer.start();
        CarrierBillingTestSupport.reset(); // the singletons keep the application of an earlier test
    }

    @Test
    public void pushTokenIsBroadcastInsideTheAppAndAFailedRegistrationIsReported() {
        // Records outcomes in the order they arrive, so index 0 holds the first registration's
        // result and index 1 the second's.
        final List<String> results = new ArrayList<>();
        PushRegistrationListener listener = new PushRegistrationListener() {
            @Override
            public void onRegistered(String registrationId) {
                results.add(registrationId);
            }

            @Override
            public void onRegistrationFailed() {
                results.add("failed");
            }
        };

        // A numeric sender id registers. Exactly one broadcast follows, limited to the
        // com.telrivia package, and its PUSH_TOKEN extra equals the id passed to onRegistered.
        PushTokenRegistrar.retrieveToken(app, "123456789012", listener);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals("com.telrivia.KIWI_PUSH_TOKEN_RECEIVED", broadcasts.get(0).getAction());
        assertEquals("com.telrivia", broadcasts.get(0).getPackage());
        assertEquals(results.get(0), broadcasts.get(0).getStringExtra("PUSH_TOKEN"));

        // A malformed sender id ends in onRegistrationFailed and sends no broadcast, so the count
        // stays at the 1 from the first call.
        PushTokenRegistrar.retrieveToken(app, "not a sender id", listener);
        assertEquals("failed", results.get(1));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void pushIsTrackedShownOnceAndItsTapOpensThePushActionsActivity() throws Exception {
        final BlockingQueue<Map<String, Object>> events = new LinkedBlockingQueue<>();
        // Each event body posted to the analytics route is queued so the test thread can poll it.
        KiwiStandInServer.running().route("/api/1.0/analytics/event", call -> {
            events.add(call.body);
            return null;
        });
        GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
        try {
            // Both arrivals share publication id p1. Only the first carries a PUSH_ACTION, and
            // that action is what the tap opens later.
            service.onHandleWork(push("p1", "Offer").putExtra(PushExtraKey.PUSH_ACTION.getKey(), "com.telrivia.OPEN_OFFER"));
            service.onHandleWork(push("p1", "Same publication again"));

            // Both arrivals are tracked; the repeat is dropped after tracking.
            for (int i = 0; i < 2; i++) {
                // poll blocks for up to ten seconds because the event reaches the test over HTTP
                // through the server, not through an in-process call.
                Map<String, Object> event = events.poll(10, TimeUnit.SECONDS);
                assertEquals("PUSH_RECEIVED", event.get("event_type"));
                assertEquals(Collections.singletonMap("publication_id", "p1"), event.get("payload"));
            }
        } finally {
            // Puts the standard routes back after the recording route, whether the assertions
            // above passed or not.
            CoreRoutes.register(KiwiStandInServer.running());
        }

        // Two arrivals give one notification, because the repeat of p1 is dropped, and its title
        // is the first alert.
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Offer", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        // The content intent targets NotificationReceiver, and the test delivers it by hand as a
        // tap would.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, NotificationReceiver.class), tap.getComponent());
        new NotificationReceiver().onReceive(app, tap);
        // The receiver starts an activity whose action is the push's PUSH_ACTION and which carries
        // the publication id forward.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.telrivia.OPEN_OFFER", opened.getAction());
        assertEquals("p1", opened.getStringExtra(PushExtraKey.PUBLICATION_ID.getKey()));
    }

    @Test
    public void tapOfAPushWithoutActionOpensTheApp() {
        shadowOf(app).checkActivities(true); // a start that no activity answers throws, as on a device
        // A raw push without PUSH_ACTION is handed straight to the receiver, which must launch the
        // app's main screen.
        new NotificationReceiver().onReceive(app, push("p3", "Offer"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager, instead of reading the component, accepts either
        // an explicit or an implicit launch intent for MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    @Test
    public void appSilentPushReachesItsSilentReceiversByBroadcastWithoutNotification() throws Exception {
        // Registers a receiver with a filter for the silent action, so the service finds a
        // matching receiver.
        ComponentName receiver = new ComponentName(app, "com.telrivia.OfferReceiver");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addReceiverIfNotPresent(receiver);
        packageManager.addIntentFilterForReceiver(receiver, new IntentFilter("com.telrivia.SILENT_OFFER"));

        // With PUSH_TYPE "2" the push becomes a broadcast aimed at that receiver's component, and
        // no notification is posted.
        Robolectric.setupService(GCMIntentService.class).onHandleWork(push("p2", "Offer")
                .putExtra(PushExtraKey.PUSH_TYPE.getKey(), "2")
                .putExtra(PushExtraKey.PUSH_ACTION.getKey(), "com.telrivia.SILENT_OFFER"));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(receiver, broadcasts.get(0).getComponent());
        assertEquals("com.telrivia.SILENT_OFFER", broadcasts.get(0).getAction());
        assertEquals("p2", broadcasts.get(0).getStringExtra(PushExtraKey.PUBLICATION_ID.getKey()));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /**
     * Builds the extras every test needs. Callers add action and type with further putExtra calls.
     */
    private static Intent push(String publicationId, String alert) {
        return new Intent()
                .putExtra(PushExtraKey.PUBLICATION_ID.getKey(), publicationId)
                .putExtra(PushExtraKey.NOTIFICATION_ALERT.getKey(), alert)
                .putExtra(PushExtraKey.NOTIFICATION_MESSAGE.getKey(), "Details inside");
    }
}
