package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.impl;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.KiwiPurchaseSbs;

public class KiwiPurchaseSbsImpl {

    /**
     * The SBS client, or a NullKiwiPurchaseSbsImpl while the SDK has no application key.
     */
    public static KiwiPurchaseSbs getInstance(Context context, KiwiSDK kiwiSDK) {
        if (!kiwiSDK.initializedSuccessfuly()) {
            return new NullKiwiPurchaseSbsImpl();
        }
        return SubscriptionImpl.getInstance(context, kiwiSDK);
    }
}
