/*
 * Base callback for a subscription check: every success and error overload ends in onComplete,
 * which does nothing here. A subclass can override only the outcomes it cares about and still get
 * one shared completion hook.
 */
package com.drabeza.carrierbilling.business.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drabeza.carrierbilling.util.LogUtils;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;

/**
 * Callback used to notify the customer about the subscription check process result
 */

public class CheckSubscriptionCallback {

    public void onSuccess(
            final boolean isSubscribed) {
        onComplete();
    }

    public void onSuccess(
            final boolean isSubscribed,
            @Nullable final Subscription subscription) {
        onComplete();
    }

    public void onSuccess(
            final boolean isSubscribed,
            @Nullable final Subscription subscription,
            @NonNull final AccountProfile profile) {
        onComplete();
    }

    /**
     * Logs the message at error level under the caller's tag before completing.
     */
    public void onError(final String tag, final String errorMessage) {
        LogUtils.LOGE(tag, errorMessage);
        onComplete();
    }

    public void onError(final int code) {
        onComplete();
    }

    public void onError() {
        onComplete();
    }

    /**
     * Runs after each outcome; an overriding outcome method that does not call super never reaches
     * it.
     */
    public void onComplete() {}

}
