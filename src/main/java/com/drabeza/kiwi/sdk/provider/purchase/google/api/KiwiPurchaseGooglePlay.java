package com.drabeza.kiwi.sdk.provider.purchase.google.api;

import android.app.Activity;
import android.content.Intent;

import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.FetchGooglePlayPurchasesListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlayRestoreSubscriptionCallback;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlaySubscriptionFlowFinishedListener;

/**
 * Subscriptions bought through Google Play and checked by Kiwi. Results reach listeners on the
 * main thread.
 */
public interface KiwiPurchaseGooglePlay {

    void initializeSDK(String publicKey, Activity activity);

    void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, String developerPayload,
            GooglePlaySubscriptionFlowFinishedListener listener);

    /**
     * True when the result belongs to the purchase flow, which then finishes.
     */
    Boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void disposePurchaseFlow();

    void fetchPurchasesDirectly(FetchGooglePlayPurchasesListener listener);

    void restoreSubscription(String sku, GooglePlayRestoreSubscriptionCallback callback);
}
