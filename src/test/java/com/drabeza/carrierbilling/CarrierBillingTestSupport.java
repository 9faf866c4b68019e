package com.drabeza.carrierbilling;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.callback.ResultCallback;
import com.drabeza.carrierbilling.util.ConfigFileUpdateHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.auth.ServiceEndpoint;
import kiwi.server.AuthRoutes;
import kiwi.server.CoreRoutes;
import kiwi.server.KiwiStandInServer;
import kiwi.server.PurchaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the carrier billing tests (and of the other tests that need the SDK's static
 * state reset): the Kiwi stand-in server, the SDK initialised for the test's application,
 * broadcasts, started screens and the input dialog.
 */
public final class CarrierBillingTestSupport {

    static final String PACKAGE = "com.telrivia";
    static final String SUBSCRIPTION_ACTION = PACKAGE + ".drabeza.carrierbillingsdk.SUBSCRIPTION_ACTION";
    static final String LOGIN_ACCOUNT = PACKAGE + ".drabeza.carrierbillingsdk.LOGIN_ACCOUNT";
    static final String UPDATED = PACKAGE + ConfigFileUpdateHelper.ACTION_UPDATED_SUFFIX;
    static final String CONFIG_URL = "http://localhost:18089/carrierbilling/carrier_config.json";
    /** A Brazilian number without its dialling code; Vivo is carrier 1, TIM 2, inactive Claro 4. */
    static final long MSISDN = 11987654321L;

    private CarrierBillingTestSupport() {
    }

    /**
     * Starts the server and initialises the SDK for this test's application; loads the
     * configuration from configUrl unless it is null.
     */
    static Application start(String configUrl) throws Exception {
        KiwiStandInServer.start();
        reset();
        Application application = RuntimeEnvironment.getApplication();
        CarrierBillingSDK.initialize(application);
        if (configUrl != null) {
            CarrierBillingSDK.updateConfigurationFile(configUrl);
            await(() -> last(UPDATED) != null);
        }
        return application;
    }

    /**
     * Forgets the routes a test scripted and the SDK's and Kiwi's static state, which would keep
     * the application of an earlier test (Robolectric gives each test a new one, as a new process).
     */
    public static void reset() throws Exception {
        KiwiStandInServer server = KiwiStandInServer.running();
        if (server != null) {
            CoreRoutes.register(server);
            AuthRoutes.register(server);
            PurchaseRoutes.register(server);
        }
        setStatic(CarrierBillingSDK.class, "sSdkInitialized", false);
        setStatic(KiwiRequestManager.class, "sKiwiSdk", null);
        setStatic(KiwiRequestManager.class, "IS_GOOGLE_PLAY_INITIALIZED", false);
        ConfigFileUpdateHelper.isUpdated = false;
        for (String singleton : ("app.auth.AccountProfileStore app.auth.AuthService app.auth.AuthTokenStore app.auth.DateTimeRetriever"
                + " app.auth.EndpointResolver app.auth.EventTracker app.auth.LocalSettingsStore app.auth.MediaTracker"
                + " app.auth.PincodeService app.auth.ProfileFetcher app.auth.ProfileSessionManager app.auth.SessionManager"
                + " app.auth.SyncBufferManager app.auth.TimAuthenticator app.auth.UolAuthenticator"
                + " com.drabeza.carrierbilling.analytics.AnalyticsManager"
                + " com.drabeza.kiwi.sdk.provider.purchase.google.api.impl.KiwiPurchaseGooglePlayImpl"
                + " com.drabeza.kiwi.sdk.provider.purchase.sbs.api.impl.SubscriptionImpl"
                + " com.drabeza.kiwi.sdk.provider.purchase.sbs.context.KiwiPurchaseSbsConfig").split(" ")) {
            for (Field field : Class.forName(singleton).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == field.getDeclaringClass()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Records what a ResultCallback gets; "null" stands for a null value. */
    public static class Result<T, E> extends ResultCallback<T, E> {
        final AtomicReference<Object> value = new AtomicReference<>();
        volatile boolean success;

        @Override
        public void onSuccess(T result) {
            success = true;
            value.set(result == null ? "null" : result);
        }

        @Override
        public void onError(E error) {
            value.set(error == null ? "null" : error);
        }

        public Object await() {
            CarrierBillingTestSupport.await(() -> value.get() != null);
            return value.get();
        }
    }

    /** Runs the main looper until done holds; the SDK answers from other threads too. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last broadcast sent with the action, or null. */
    static Intent last(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    /** Waits for a broadcast with the action and returns it. */
    static Intent awaitBroadcast(String action) {
        await(() -> last(action) != null);
        return last(action);
    }

    /** Creates the screen the SDK has just started, as Android would. */
    static <T extends Activity> T started(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for an input dialog other than previous, types the text into it and submits it. */
    static Dialog type(Activity screen, Dialog previous, String text) {
        Dialog dialog = awaitDialog(screen, previous);
        ((EditText) dialog.findViewById(R.id.mcb_input_dialog_text)).setText(text);
        dialog.findViewById(R.id.mcb_input_dialog_button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static Dialog awaitDialog(Activity screen, Dialog previous) {
        Dialog[] shown = new Dialog[1];
        await(() -> {
            DialogFragment fragment = (DialogFragment) screen.getFragmentManager().findFragmentByTag("InputDialog");
            shown[0] = fragment == null ? null : fragment.getDialog();
            return shown[0] != null && shown[0] != previous && shown[0].isShowing();
        });
        return shown[0];
    }

    /** The user has paid for the sku: the subscriptions server knows an active subscription. */
    static Map<String, Object> paid(String sku) {
        Map<String, Object> subscription = new HashMap<>();
        subscription.put("id", 77);
        subscription.put("sku", sku);
        subscription.put("subscription_status", "ACTIVE");
        subscription.put("subscription_platform", "SBS");
        List<Object> subscriptions = new ArrayList<>();
        subscriptions.add(subscription);
        KiwiStandInServer server = KiwiStandInServer.running();
        server.route(ServiceEndpoint.FETCH_SUBSCRIPTIONS.getPath(), call -> subscriptions);
        server.route(ServiceEndpoint.SYNC_SUBSCRIPTION.getPath(), call -> subscription);
        return subscription;
    }
}
