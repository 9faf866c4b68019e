/*
 * Receives the outcome of syncSubscription on the main thread: the server's subscription, no
 * response, or a failure.
 */
package com.drabeza.kiwi.sdk.api.model;

public interface SyncSubscriptionListener {

    void onSuccess(Subscription subscription);

    void onNetworkUnavailable();

    void onError();
}
