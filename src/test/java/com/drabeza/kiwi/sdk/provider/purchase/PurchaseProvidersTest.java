/*
 * Runs the carrier billing SDK's request manager against a local KiwiStandInServer, covering
 * subscription fetch and sync, gift-card redemption and the Google Play flows. setUp starts the
 * server and initialises the SDK that KiwiRequestManager holds statically. A test that needs a
 * paid answer routes a path to activeSubscription, and restoreRoutes re-registers PurchaseRoutes
 * so those overrides end with the test. Callbacks are turned into values through AtomicReference
 * holders or CarrierBillingTestSupport.Result, and each test waits on these before asserting.
 */
package com.drabeza.kiwi.sdk.provider.purchase;

import android.app.Activity;
import android.app.Application;

import com.drabeza.carrierbilling.CarrierBillingTestSupport;
import com.drabeza.carrierbilling.CarrierBillingTestSupport.Result;
import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.callback.CheckSubscriptionCallback;
import com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model.GiftCardCreateSubscriptionStatus;
import com.drabeza.kiwi.sdk.api.SubscriptionFacet;
import com.drabeza.kiwi.sdk.api.model.FetchSubscriptionsListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionPlatform;
import com.drabeza.kiwi.sdk.api.model.SubscriptionStatus;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.SubscriptionResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.ServiceEndpoint;
import kiwi.server.KiwiStandInServer;
import kiwi.server.PurchaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Subscriptions, gift cards and Google Play, through the carrier billing SDK's request manager.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseProvidersTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        KiwiStandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The SDK is initialised through the static request manager, and later calls read it back
        // with getKiwiSdk.
        KiwiRequestManager.initKiwiSdk(app);
    }

    @After
    public void restoreRoutes() {
        PurchaseRoutes.register(KiwiStandInServer.running());
    }

    /** An active subscription as the server answers it: a paid answer, only from test code. */
    private static Map<String, Object> activeSubscription() {
        // Keys are snake_case as the server sends them; id is a plain int here and reaches the
        // model as a Long of 7.
        Map<String, Object> subscription = new HashMap<>();
        subscription.put("id", 7);
        subscription.put("sku", "omd.vivo.weekly");
        subscription.put("subscription_status", "ACTIVE");
        subscription.put("subscription_platform", "SBS");
        return subscription;
    }

    @Test
    public void subscriptionsAreFetchedKeptLocallyAndSynced() {
        SubscriptionFacet subscriptions = KiwiRequestManager.getKiwiSdk().subscription();
        // The fetch path answers with a JSON array holding one subscription.
        KiwiStandInServer.running().route(ServiceEndpoint.FETCH_SUBSCRIPTIONS.getPath(), call -> Collections.singletonList(activeSubscription()));
        AtomicReference<Object> fetched = new AtomicReference<>();
        // The listener stores the Set on success or the string "error" on failure, so any non-null
        // value shows that a callback ran.
        subscriptions.fetchSubscriptions(new FetchSubscriptionsListener() {
            @Override
            public void onSuccess(Set<Subscription> subscriptions) {
                fetched.set(subscriptions);
            }

            @Override
            public void onError() {
                fetched.set("error");
            }
        });
        // Blocks until either callback has stored something; the cast below fails if the stored
        // value was "error".
        CarrierBillingTestSupport.await(() -> fetched.get() != null);
        assertEquals(1, ((Set<?>) fetched.get()).size());
        // The fetched subscription must also be kept locally, with its sku, status and platform
        // parsed into the model's types.
        Subscription local = subscriptions.getLocalSubscriptions().get(0);
        assertEquals("omd.vivo.weekly", local.getSku());
        assertEquals(SubscriptionStatus.ACTIVE, local.getSubscriptionStatus());
        assertEquals(SubscriptionPlatform.SBS, local.getSubscriptionPlatform());

        // The stand-in knows no subscription, so the local one cannot be confirmed.
        assertEquals("error", check());

        AtomicReference<Object> synced = new AtomicReference<>();
        // The sync route now records the id the client posts and confirms with the active
        // subscription.
        KiwiStandInServer.running().route(ServiceEndpoint.SYNC_SUBSCRIPTION.getPath(), call -> {
            synced.set(call.body.get("id"));
            return activeSubscription();
        });
        assertEquals(true, check());
        // The id sent for syncing is the local subscription's 7.
        assertEquals(7, synced.get());
    }

    @Test
    public void giftCardRedeemsOnlyWhenTheServerPaysForIt() {
        Result<Subscription, GiftCardCreateSubscriptionStatus> unknownCard = new Result<>();
        // Against the default routes the code is not recognised, which the request manager reports
        // as ERROR_UNKNOWN.
        KiwiRequestManager.redeemGiftCard(app, "GIFT-1234", unknownCard);
        assertEquals(GiftCardCreateSubscriptionStatus.ERROR_UNKNOWN, unknownCard.await());

        AtomicReference<Object> code = new AtomicReference<>();
        KiwiStandInServer.running().route(ServiceEndpoint.GIFT_CARD_REDEEM.getPath(), call -> {
            code.set(call.body.get("code"));
            // A paid redemption answers with an object whose subscription field holds the active
            // subscription.
            return Collections.singletonMap("subscription", activeSubscription());
        });
        Result<Subscription, GiftCardCreateSubscriptionStatus> redeemed = new Result<>();
        KiwiRequestManager.redeemGiftCard(app, "GIFT-1234", redeemed);
        // await returns the success value here; the cast fails if the error status arrived
        // instead.
        Subscription subscription = (Subscription) redeemed.await();
        assertEquals(SubscriptionStatus.ACTIVE, subscription.getSubscriptionStatus());
        assertEquals(Long.valueOf(7), subscription.getId());
        assertEquals("GIFT-1234", code.get());
    }

    @Test
    public void googlePlayPurchaseAndRestoreEndUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        KiwiRequestManager.initializeGooglePlay("app-public-key", activity);
        Result<SubscriptionResult, Boolean> purchase = new Result<>();
        KiwiRequestManager.launchGooglePlaySubscriptionFlow("omd.play.weekly", activity, purchase);
        // The purchase flow ends in the error branch with false, with no subscription result.
        assertEquals(false, purchase.await());
        // An activity result of RESULT_CANCELED is reported as not handled.
        assertFalse(KiwiRequestManager.handleGooglePlayActivityResult(1001, Activity.RESULT_CANCELED, null));

        Result<List<Subscription>, Boolean> restore = new Result<>();
        KiwiRequestManager.restoreGooglePlaySubscriptions(restore);
        // Restoring ends in the error branch with false as well.
        assertEquals(false, restore.await());
    }

    /** syncAndCheckUserSubscriptions's answer: subscribed or "error". */
    private Object check() {
        AtomicReference<Object> checked = new AtomicReference<>();
        // Runs the sync and check for the one sku and turns the callback into true, false or
        // "error"; the wait below covers both callbacks.
        KiwiRequestManager.syncAndCheckUserSubscriptions(false, app, "omd.vivo.weekly", new CheckSubscriptionCallback() {
            @Override
            public void onSuccess(boolean isSubscribed) {
                checked.set(isSubscribed);
            }

            @Override
            public void onError(String tag, String errorMessage) {
                checked.set("error");
            }
        });
        CarrierBillingTestSupport.await(() -> checked.get() != null);
        return checked.get();
    }
}
