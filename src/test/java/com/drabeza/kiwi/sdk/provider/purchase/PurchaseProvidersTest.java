package com.drabeza.kiwi.sdk.provider.purchase;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.callback.CheckSubscriptionCallback;
import com.drabeza.carrierbilling.business.callback.ResultCallback;
import com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model.GiftCardCreateSubscriptionStatus;
import com.drabeza.kiwi.sdk.api.SubscriptionFacet;
import com.drabeza.kiwi.sdk.api.model.FetchSubscriptionsListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionPlatform;
import com.drabeza.kiwi.sdk.api.model.SubscriptionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.ServiceEndpoint;
import kiwi.server.KiwiStandInServer;
import kiwi.server.PurchaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        KiwiRequestManager.initKiwiSdk(app);
    }

    @After
    public void restoreRoutes() {
        PurchaseRoutes.register(KiwiStandInServer.running());
    }

    /** An active subscription as the server answers it: a paid answer, only from test code. */
    private static Map<String, Object> activeSubscription() {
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
        Result none = new Result();
        subscriptions.fetchSubscriptions(fetchInto(none));
        assertTrue(((Set<?>) none.await()).isEmpty());
        assertTrue(subscriptions.getLocalSubscriptions().isEmpty());

        KiwiStandInServer.running().route(ServiceEndpoint.FETCH_SUBSCRIPTIONS.getPath(), call -> Collections.singletonList(activeSubscription()));
        Result paid = new Result();
        subscriptions.fetchSubscriptions(fetchInto(paid));
        assertEquals(1, ((Set<?>) paid.await()).size());
        Subscription local = subscriptions.getLocalSubscriptions().get(0);
        assertEquals("omd.vivo.weekly", local.getSku());
        assertEquals(SubscriptionStatus.ACTIVE, local.getSubscriptionStatus());
        assertEquals(SubscriptionPlatform.SBS, local.getSubscriptionPlatform());

        // The stand-in knows no subscription, so the local one cannot be confirmed.
        Result unknown = new Result();
        KiwiRequestManager.syncAndCheckUserSubscriptions(false, app, "omd.vivo.weekly", checkInto(unknown));
        assertEquals("error", unknown.await());

        AtomicReference<Object> synced = new AtomicReference<>();
        KiwiStandInServer.running().route(ServiceEndpoint.SYNC_SUBSCRIPTION.getPath(), call -> {
            synced.set(call.body.get("id"));
            return activeSubscription();
        });
        Result active = new Result();
        KiwiRequestManager.syncAndCheckUserSubscriptions(false, app, "omd.vivo.weekly", checkInto(active));
        assertEquals(true, active.await());
        assertEquals(7, synced.get());
    }

    @Test
    public void giftCardRedeemsOnlyWhenTheServerPaysForIt() {
        Result unknownCard = new Result();
        KiwiRequestManager.redeemGiftCard(app, "GIFT-1234", into(unknownCard));
        assertEquals(GiftCardCreateSubscriptionStatus.ERROR_UNKNOWN, unknownCard.await());

        AtomicReference<Object> code = new AtomicReference<>();
        KiwiStandInServer.running().route(ServiceEndpoint.GIFT_CARD_REDEEM.getPath(), call -> {
            code.set(call.body.get("code"));
            return Collections.singletonMap("subscription", activeSubscription());
        });
        Result redeemed = new Result();
        KiwiRequestManager.redeemGiftCard(app, "GIFT-1234", into(redeemed));
        Subscription subscription = (Subscription) redeemed.await();
        assertEquals(SubscriptionStatus.ACTIVE, subscription.getSubscriptionStatus());
        assertEquals(Long.valueOf(7), subscription.getId());
        assertEquals("GIFT-1234", code.get());
    }

    @Test
    public void googlePlayPurchaseAndRestoreEndUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        KiwiRequestManager.initializeGooglePlay("app-public-key", activity);
        Result purchase = new Result();
        KiwiRequestManager.launchGooglePlaySubscriptionFlow("omd.play.weekly", activity, into(purchase));
        assertEquals(false, purchase.await());
        assertFalse(KiwiRequestManager.handleGooglePlayActivityResult(1001, Activity.RESULT_CANCELED, null));

        Result restore = new Result();
        KiwiRequestManager.restoreGooglePlaySubscriptions(into(restore));
        assertEquals(false, restore.await());
    }

    private static <T, E> ResultCallback<T, E> into(final Result result) {
        return new ResultCallback<T, E>() {
            @Override
            public void onSuccess(T value) {
                result.value = value;
            }

            @Override
            public void onError(E error) {
                result.value = error;
            }
        };
    }

    private static FetchSubscriptionsListener fetchInto(final Result result) {
        return new FetchSubscriptionsListener() {
            @Override
            public void onSuccess(Set<Subscription> subscriptions) {
                result.value = subscriptions;
            }

            @Override
            public void onError() {
                result.value = "error";
            }
        };
    }

    private static CheckSubscriptionCallback checkInto(final Result result) {
        return new CheckSubscriptionCallback() {
            @Override
            public void onSuccess(boolean isSubscribed) {
                result.value = isSubscribed;
            }

            @Override
            public void onError(String tag, String errorMessage) {
                result.value = "error";
            }
        };
    }

    /** The first outcome, which arrives on the main looper. */
    static class Result {
        Object value;

        Object await() {
            for (int i = 0; i < 800 && value == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return value;
        }
    }
}
