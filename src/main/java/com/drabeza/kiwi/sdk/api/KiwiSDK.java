package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import app.auth.EndpointResolver;

/**
 * Entry point of the Kiwi SDK. Each facet hands the caller's request to the class that does the
 * work; all of them share the application context the SDK was built with.
 */
public class KiwiSDK {

    private final Context context;

    KiwiSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The SDK can talk to the Kiwi servers only with the application key the manifest declares.
     */
    public boolean initializedSuccessfuly() {
        return config().getApplicationKey() != null;
    }

    public EndpointResolver config() {
        return EndpointResolver.getInstance(context);
    }

    public UserFacet user() {
        return new UserFacet(context);
    }

    public AuthFacet auth() {
        return new AuthFacet(context);
    }

    public MsisdnPinAuthFacet authMsisdnPin() {
        return new MsisdnPinAuthFacet(context);
    }

    public AccountFacet account() {
        return new AccountFacet(context);
    }

    public AnalyticsFacet analytics() {
        return new AnalyticsFacet(context);
    }

    public SubscriptionFacet subscription() {
        return new SubscriptionFacet(context);
    }

    public ServicesFacet services() {
        return new ServicesFacet(context);
    }

    public FeedbackFacet feedback() {
        return new FeedbackFacet(context);
    }
}
