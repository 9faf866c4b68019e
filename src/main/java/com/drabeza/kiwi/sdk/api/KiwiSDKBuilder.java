/*
 * Collects a context and builds a KiwiSDK from it. withContext must come before build, because
 * KiwiSDK calls getApplicationContext on that context.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;

public class KiwiSDKBuilder {

    private Context context;

    public static KiwiSDKBuilder create() {
        return new KiwiSDKBuilder();
    }

    public KiwiSDKBuilder withContext(Context context) {
        this.context = context;
        return this;
    }

    public KiwiSDK build() {
        return new KiwiSDK(context);
    }
}
