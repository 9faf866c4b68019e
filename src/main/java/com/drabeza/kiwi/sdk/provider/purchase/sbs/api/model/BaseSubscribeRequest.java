/*
 * Builds the body shared by the SBS auth, subscribe and restore calls through fluent setters. K is
 * the concrete subclass, so a chain such as new SubscribeRequest().withMsisdn(n).withSku(s) stays
 * a SubscribeRequest. A request made with the no-argument constructor has a null method.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

import com.drabeza.kiwi.sdk.media.model.MediaInfo;

/**
 * Fluent body of the SBS auth, subscribe and restore calls. Every with method returns this same
 * object as its concrete type K.
 */
public abstract class BaseSubscribeRequest<K extends BaseSubscribeRequest<K>> {

    /**
     * RESTORE is the only method; RestoreSubscriptionRequest is built with it.
     */
    public enum SubscribeMethod {
        RESTORE
    }

    private SubscribeMethod method;
    private String appInstallId;
    private String userId;
    private Long carrierId;
    private Long msisdn;
    private String sku;
    private String pincode;
    private Long requesterLocalTime;
    private MediaInfo sessionMediaInfo;

    public BaseSubscribeRequest() {
    }

    public BaseSubscribeRequest(SubscribeMethod method) {
        this.method = method;
    }

    /**
     * The unchecked cast holds as long as each subclass passes itself as K, as SubscribeRequest
     * and RestoreSubscriptionRequest do.
     */
    @SuppressWarnings("unchecked")
    private K self() {
        return (K) this;
    }

    public K withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return self();
    }

    public K withUserId(String userId) {
        this.userId = userId;
        return self();
    }

    public K withCarrierId(Long carrierId) {
        this.carrierId = carrierId;
        return self();
    }

    public K withMsisdn(Long msisdn) {
        this.msisdn = msisdn;
        return self();
    }

    public K withSku(String sku) {
        this.sku = sku;
        return self();
    }

    public K withPincode(String pincode) {
        this.pincode = pincode;
        return self();
    }

    public K withRequesterLocalTime(Long requesterLocalTime) {
        this.requesterLocalTime = requesterLocalTime;
        return self();
    }

    public K withSessionMediaInfo(MediaInfo sessionMediaInfo) {
        this.sessionMediaInfo = sessionMediaInfo;
        return self();
    }

    public SubscribeMethod getMethod() {
        return method;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getUserId() {
        return userId;
    }

    public Long getCarrierId() {
        return carrierId;
    }

    public Long getMsisdn() {
        return msisdn;
    }

    public String getSku() {
        return sku;
    }

    public String getPincode() {
        return pincode;
    }

    public Long getRequesterLocalTime() {
        return requesterLocalTime;
    }

    public MediaInfo getSessionMediaInfo() {
        return sessionMediaInfo;
    }

    @Override
    public String toString() {
        // Only method, carrierId, msisdn and sku are printed; the pincode, user, install id, local
        // time and media info are left out of the text.
        return getClass().getSimpleName() + "{method=" + method + ", carrierId=" + carrierId + ", msisdn=" + msisdn + ", sku=" + sku + "}";
    }
}
