/*
 * Restore request that adds two flags to the shared subscribe fields and is built with a
 * SubscribeMethod such as RESTORE.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

public class RestoreSubscriptionRequest extends BaseSubscribeRequest<RestoreSubscriptionRequest> {

    /**
     * Boolean wrappers stay null until their with method is called, which is different from false.
     */
    private Boolean subscriptionCreatedExternally;
    private Boolean skipAuth;

    public RestoreSubscriptionRequest(SubscribeMethod method) {
        super(method);
    }

    /**
     * Returns this directly, since the type is already the concrete one.
     */
    public RestoreSubscriptionRequest withSubscriptionCreatedExternally(boolean subscriptionCreatedExternally) {
        this.subscriptionCreatedExternally = subscriptionCreatedExternally;
        return this;
    }

    /**
     * When set, the SBS restores without checking a pincode.
     */
    public RestoreSubscriptionRequest withSkipAuth(boolean skipAuth) {
        this.skipAuth = skipAuth;
        return this;
    }

    public Boolean getSubscriptionCreatedExternally() {
        return subscriptionCreatedExternally;
    }

    public Boolean getSkipAuth() {
        return skipAuth;
    }
}
