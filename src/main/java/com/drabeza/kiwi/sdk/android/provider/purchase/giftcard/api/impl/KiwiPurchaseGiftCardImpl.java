/*
 * Posts a gift card code to the GIFT_CARD_REDEEM endpoint from a task submitted to AsyncExecutor.
 * That task also parses the reply into a GiftCardCreateSubscriptionResponse and logs the response
 * code. It then posts one of three GiftCardCallback outcomes to the main thread. The only state is
 * the application context kept by the constructor.
 */
package com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.impl;

import android.content.Context;

import com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model.GiftCardCallback;
import com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model.GiftCardCreateSubscriptionResponse;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.provider.purchase.core.util.KiwiPurchaseRequests;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Collections;
import java.util.concurrent.Callable;

import app.auth.AsyncExecutor;
import app.auth.ServiceEndpoint;

/**
 * Redeems a gift card code for a subscription of the signed-in user.
 */
public class KiwiPurchaseGiftCardImpl {

    private final Context context;

    private KiwiPurchaseGiftCardImpl(Context context) {
        // Keeping the application context instead of the one passed in means no Activity is held
        // during the background request.
        this.context = context.getApplicationContext();
    }

    public static KiwiPurchaseGiftCardImpl getInstance(Context context, KiwiSDK kiwiSDK) {
        // Creates a new instance on every call.
        return new KiwiPurchaseGiftCardImpl(context);
    }

    /**
     * Runs off the caller's thread; the callback is called on the main thread.
     */
    public void redeemGiftCard(final String code, final GiftCardCallback callback) {
        AsyncExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                // The body is the one-entry map {"code": code}. A null response is treated below
                // as no network.
                final Response response = KiwiPurchaseRequests.perform(context, "gift-card-redeem",
                        ServiceEndpoint.GIFT_CARD_REDEEM, Collections.singletonMap("code", code));
                // Parsing is done here on the worker thread, so the main-thread runnable only
                // branches on values that are already computed.
                final GiftCardCreateSubscriptionResponse result = response == null ? null
                        : response.body().asCustom(new JsonBodyUnmarshaller<GiftCardCreateSubscriptionResponse>(GiftCardCreateSubscriptionResponse.class));
                KLog.d(this, "KIWI_SDK_PP_GIFTCARD", "Gift card redeem answered {0}", response == null ? "nothing" : response.code());
                KiwiPurchaseRequests.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            callback.onNetworkUnavailable();
                        } else if (response.isSuccessful() && result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result);
                        }
                    }
                });
                // Callable<Void> has to return a value, and the outcome reaches the caller only
                // through the callback.
                return null;
            }
        });
    }
}
