/*
 * fetchSubscriptions and syncSubscription send their request through KiwiPurchaseRequests.perform
 * inside an AsyncExecutor task and post the result with onMainThread. When a fetch's answer
 * parses, it is saved as raw JSON under SUBSCRIPTIONS in the kiwi-subscriptions preferences, and
 * getLocalSubscriptions parses that text again on each call. read is the single parser for both
 * paths, so the store only holds text that has already parsed once.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.api.model.FetchSubscriptionsListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SyncSubscriptionListener;
import com.drabeza.kiwi.sdk.provider.purchase.core.util.KiwiPurchaseRequests;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import app.auth.AsyncExecutor;
import app.auth.ServiceEndpoint;

/**
 * The user's subscriptions: fetched from the Kiwi server and kept on the device as the server
 * answered them. Listeners are called on the main thread.
 */
public class SubscriptionFacet {

    private static final String LOGTAG = "KIWI_SDK_SUBSCRIPTION";
    /**
     * Preferences key for the raw JSON array of the last fetch that parsed.
     */
    private static final String SUBSCRIPTIONS = "subscriptions";

    private final Context context;

    public SubscriptionFacet(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * The listener may be null. A failed fetch keeps the local subscriptions as they were.
     */
    public void fetchSubscriptions(final FetchSubscriptionsListener listener) {
        AsyncExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                Response response = KiwiPurchaseRequests.perform(context, "fetch-subscriptions", ServiceEndpoint.FETCH_SUBSCRIPTIONS, null);
                // A null response and an unsuccessful one both leave json null, so read gives null
                // and the fetch counts as failed.
                String json = response != null && response.isSuccessful() ? response.body().asString() : null;
                final Set<Subscription> subscriptions = read(json);
                if (subscriptions != null) {
                    // An empty array "[]" parses to an empty set, not null, so it is stored and
                    // reported to onSuccess with size 0. apply writes in the background.
                    store().edit().putString(SUBSCRIPTIONS, json).apply();
                }
                KLog.d(this, LOGTAG, "Fetched subscriptions: {0}", subscriptions == null ? "failed" : subscriptions.size());
                if (listener != null) {
                    KiwiPurchaseRequests.onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (subscriptions != null) {
                                listener.onSuccess(subscriptions);
                            } else {
                                listener.onError();
                            }
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * The subscriptions of the last successful fetch; empty before any.
     */
    public List<Subscription> getLocalSubscriptions() {
        Set<Subscription> subscriptions = read(store().getString(SUBSCRIPTIONS, null));
        // A new list is built on each call, so changes the caller makes do not reach the store.
        return subscriptions == null ? new ArrayList<Subscription>() : new ArrayList<Subscription>(subscriptions);
    }

    /**
     * Asks the server for the current state of the subscription.
     */
    public void syncSubscription(final Subscription subscription, final SyncSubscriptionListener listener) {
        AsyncExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                // Unlike in fetchSubscriptions, the listener is called without a null check, so it
                // must not be null.
                final Response response = KiwiPurchaseRequests.perform(context, "sync-subscription", ServiceEndpoint.SYNC_SUBSCRIPTION, subscription);
                final Subscription synced = response != null && response.isSuccessful()
                        ? response.body().asCustom(new JsonBodyUnmarshaller<Subscription>(Subscription.class)) : null;
                // The synced subscription is not written to the store, so getLocalSubscriptions
                // keeps returning the fetched copy until the next fetch.
                KiwiPurchaseRequests.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response goes to onNetworkUnavailable. A successful answer that
                        // decodes to null goes to onError, the same as an unsuccessful one.
                        if (response == null) {
                            listener.onNetworkUnavailable();
                        } else if (synced != null) {
                            listener.onSuccess(synced);
                        } else {
                            listener.onError();
                        }
                    }
                });
                return null;
            }
        });
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("kiwi-subscriptions", Context.MODE_PRIVATE);
    }

    /**
     * A JSON array of subscriptions; null when there is none to read.
     */
    private static Set<Subscription> read(String json) {
        // Null input, as from an empty store or a failed fetch, gives null, which callers treat as
        // nothing there.
        if (json == null) {
            return null;
        }
        try {
            // Subscription does not override equals, so the LinkedHashSet keeps every array
            // element, in the array's order.
            return new LinkedHashSet<Subscription>(Arrays.asList(
                    new JsonBodyUnmarshaller<Subscription[]>(Subscription[].class).unmarshal(json.getBytes())));
        } catch (Exception e) {
            return null;
        }
    }
}
