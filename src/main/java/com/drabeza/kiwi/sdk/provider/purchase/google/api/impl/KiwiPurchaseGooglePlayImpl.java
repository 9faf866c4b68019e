/*
 * Implements the Google Play purchase interface with a single shared instance. initializeSDK must
 * run first, because it creates the billing service that the purchase, fetch and restore calls
 * use. A purchase starts in launchSubscriptionPurchaseFlow, which stores the listener and request
 * code. It ends in handleActivityResult, which hands the returned purchase to validate on
 * AsyncExecutor. restoreSubscription and fetchPurchasesDirectly read owned subscriptions through
 * ownedPurchases in the background. validate posts a purchase to Kiwi and reports success, invalid
 * or error on the main thread.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.api.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.provider.purchase.core.util.KiwiPurchaseRequests;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.KiwiPurchaseGooglePlay;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.FetchGooglePlayPurchasesListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlayRestoreSubscriptionCallback;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlaySubscriptionFlowFinishedListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.SubscriptionResult;
import com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model.Purchase;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.auth.AsyncExecutor;
import app.auth.ServiceEndpoint;

/**
 * Buys subscriptions through Google Play billing and has Kiwi check each purchase, which gives
 * the subscription it paid for.
 */
public class KiwiPurchaseGooglePlayImpl implements KiwiPurchaseGooglePlay {

    private static final String LOGTAG = "KIWI_SDK_PP_GOOGLE";
    /**
     * Item type passed to billing both when buying and when listing, so only subscriptions are
     * bought or returned.
     */
    private static final String SUBSCRIPTIONS = "subs";

    /**
     * Created on the first getInstance call and reused afterwards; the context given in later
     * calls is ignored, and kiwiSDK is never stored.
     */
    private static KiwiPurchaseGooglePlayImpl instance;

    private final Context context;
    /**
     * Null until initializeSDK runs; launch, fetch and restore call it directly.
     */
    private InAppBillingService billing;
    /**
     * Request code of the pending purchase, compared against incoming activity results.
     */
    private int purchaseRequestCode;
    /**
     * A non-null value marks a purchase that is waiting for its activity result. It is cleared
     * once that result is taken, when launching fails, or in disposePurchaseFlow.
     */
    private GooglePlaySubscriptionFlowFinishedListener purchaseListener;

    private KiwiPurchaseGooglePlayImpl(Context context) {
        // Keeps the application context, so the long-lived instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static KiwiPurchaseGooglePlay getInstance(Context context, KiwiSDK kiwiSDK) {
        if (instance == null) {
            instance = new KiwiPurchaseGooglePlayImpl(context);
        }
        return instance;
    }

    /**
     * Kiwi checks Google's signature of each purchase, so the app's public key is not needed here.
     */
    @Override
    public void initializeSDK(String publicKey, Activity activity) {
        // Each call replaces the billing service; the public key and the activity are not used.
        billing = new InAppBillingService();
    }

    @Override
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, String developerPayload,
            GooglePlaySubscriptionFlowFinishedListener listener) {
        // Asks billing for a buy intent for the sku as a subscription and passes the developer
        // payload through.
        Bundle flow = billing.getBuyIntent(context.getPackageName(), sku, SUBSCRIPTIONS, developerPayload);
        PendingIntent buyIntent = flow.getParcelable(InAppBillingService.BUY_INTENT);
        KLog.d(this, LOGTAG, "Buy {0}: response {1}", sku, flow.getInt(InAppBillingService.RESPONSE_CODE));
        // A non-OK response code or a missing intent reports onError at once, without touching the
        // pending-flow state.
        if (flow.getInt(InAppBillingService.RESPONSE_CODE) != InAppBillingService.RESULT_OK || buyIntent == null) {
            listener.onError();
            return;
        }
        try {
            // Stored before the intent starts, because the result arrives later through
            // handleActivityResult and must be matched there; a second launch overwrites a pending
            // one.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a later result with this request code is not taken for the launch
            // that failed.
            purchaseListener = null;
            listener.onError();
        }
    }

    @Override
    public Boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not meant for the pending purchase return false and leave the flow
        // pending, e.g. requestCode 7 while 5 was stored.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        final GooglePlaySubscriptionFlowFinishedListener listener = purchaseListener;
        // Cleared before reporting, so a repeated result is not handled a second time.
        purchaseListener = null;
        // Cancellation, missing data, or a billing code other than OK all end in onError; the code
        // extra defaults to -1 when it is absent.
        if (resultCode != Activity.RESULT_OK || data == null
                || data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) != InAppBillingService.RESULT_OK) {
            listener.onError();
            return true;
        }
        // Keeps Google's JSON and signature exactly as received; Kiwi checks them in validate, not
        // this code.
        final Purchase purchase = new Purchase(data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA),
                data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE));
        // validate blocks on the network, so it runs on AsyncExecutor instead of the thread that
        // delivered the activity result.
        AsyncExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                validate(purchase, new GooglePlayRestoreSubscriptionCallback() {
                    @Override
                    public void onSuccess(SubscriptionResult result) {
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onInvalid(SubscriptionResult result) {
                        listener.onInvalid(result);
                    }

                    // The purchase listener has no processing callback, so this step is dropped.
                    @Override
                    public void onProcessing() {
                    }

                    @Override
                    public void onErrorProcessing() {
                        listener.onError();
                    }
                });
                return null;
            }
        });
        // Returns true while validation is still running, because the result belonged to this
        // flow.
        return true;
    }

    @Override
    public void disposePurchaseFlow() {
        // Only forgets the listener, so a later result is not claimed; the billing service stays.
        purchaseListener = null;
    }

    @Override
    public void fetchPurchasesDirectly(final FetchGooglePlayPurchasesListener listener) {
        AsyncExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                // Reads billing off the calling thread; a null list means billing answered with a
                // non-OK code.
                final List<Purchase> purchases = ownedPurchases();
                KiwiPurchaseRequests.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (purchases != null) {
                            listener.onSuccess(purchases);
                        } else {
                            listener.onError();
                        }
                    }
                });
                return null;
            }
        });
    }

    /**
     * Sends the user's purchase of the sku to Kiwi, which restores the subscription it paid for.
     */
    @Override
    public void restoreSubscription(final String sku, final GooglePlayRestoreSubscriptionCallback callback) {
        AsyncExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                List<Purchase> purchases = ownedPurchases();
                // A null list is treated as empty, so a billing failure and an unowned sku both
                // end in onInvalid(null) rather than an error callback.
                for (Purchase purchase : purchases != null ? purchases : new ArrayList<Purchase>()) {
                    // Calling equals on sku tolerates a purchase whose getSku is null; only the
                    // first match is validated.
                    if (sku.equals(purchase.getSku())) {
                        validate(purchase, callback);
                        return null;
                    }
                }
                // Reached only when no owned purchase has the sku.
                KiwiPurchaseRequests.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onInvalid(null);
                    }
                });
                return null;
            }
        });
    }

    /**
     * The subscriptions the user owns on Google Play; null when billing did not answer.
     */
    private List<Purchase> ownedPurchases() {
        // Lists owned subscriptions in one call; the data and signature lists come back side by
        // side.
        Bundle owned = billing.getPurchases(context.getPackageName(), SUBSCRIPTIONS);
        if (owned.getInt(InAppBillingService.RESPONSE_CODE) != InAppBillingService.RESULT_OK) {
            return null;
        }
        List<String> data = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        List<Purchase> purchases = new ArrayList<Purchase>();
        // Relies on the two lists being index-aligned: entry i of each list describes the same
        // purchase.
        for (int i = 0; i < data.size(); i++) {
            purchases.add(new Purchase(data.get(i), signatures.get(i)));
        }
        return purchases;
    }

    /**
     * Blocks while Kiwi checks the purchase; the callback is called on the main thread.
     */
    private void validate(Purchase purchase, final GooglePlayRestoreSubscriptionCallback callback) {
        // onProcessing is posted before the request, so the main thread sees it ahead of the
        // outcome, which is posted afterwards.
        KiwiPurchaseRequests.onMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onProcessing();
            }
        });
        // Kiwi receives Google's raw JSON and signature under the keys purchase_data and
        // signature.
        Map<String, String> body = new HashMap<String, String>();
        body.put("purchase_data", purchase.getOriginalJson());
        body.put("signature", purchase.getSignature());
        // Blocks on the network; null means the device is offline, and a failed call gives an
        // unsuccessful response.
        Response response = KiwiPurchaseRequests.perform(context, "google-play-restore", ServiceEndpoint.GOOGLE_PLAY_RESTORE, body);
        // Only a successful response is parsed; offline or failed calls leave the result null.
        final SubscriptionResult result = response != null && response.isSuccessful()
                ? response.body().asCustom(new JsonBodyUnmarshaller<SubscriptionResult>(SubscriptionResult.class)) : null;
        KLog.d(this, LOGTAG, "Kiwi checked {0}: {1}", purchase, result == null ? "no answer" : result.getSubscription());
        KiwiPurchaseRequests.onMainThread(new Runnable() {
            @Override
            public void run() {
                // There are three outcomes: no answer gives onErrorProcessing, an answer with a
                // subscription gives onSuccess, and an answer without one gives onInvalid.
                if (result == null) {
                    callback.onErrorProcessing();
                } else if (result.getSubscription() != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onInvalid(result);
                }
            }
        });
    }
}
