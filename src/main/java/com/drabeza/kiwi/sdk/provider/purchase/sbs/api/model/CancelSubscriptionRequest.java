/*
 * Describes a request to cancel a subscription, adding who cancelled, through which channel, with
 * what status and by which method to the fields inherited from SubscribeRequest. Each with method
 * stores its argument and returns this instance, so calls can be chained. The overridden inherited
 * setters only cast the parent's result, so a chain that starts with an inherited setter can still
 * reach the cancel-specific ones. Any field that is never set stays null.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.common.SbsOrigin;

public class CancelSubscriptionRequest extends SubscribeRequest {

    private Author author;
    private SbsOrigin origin;
    private CancelStatus status;
    private CancelMethod cancelMethod;

    public CancelSubscriptionRequest withAuthor(Author author) {
        this.author = author;
        return this;
    }

    public CancelSubscriptionRequest withOrigin(SbsOrigin origin) {
        this.origin = origin;
        return this;
    }

    public CancelSubscriptionRequest withStatus(CancelStatus status) {
        this.status = status;
        return this;
    }

    public CancelSubscriptionRequest withCancelMethod(CancelMethod cancelMethod) {
        this.cancelMethod = cancelMethod;
        return this;
    }

    /**
     * Each override narrows the return type by casting what the parent setter returns; the cast
     * succeeds only when that object is a CancelSubscriptionRequest.
     */
    @Override
    public CancelSubscriptionRequest withAppInstallId(String appInstallId) {
        return (CancelSubscriptionRequest) super.withAppInstallId(appInstallId);
    }

    @Override
    public CancelSubscriptionRequest withUserId(String userId) {
        return (CancelSubscriptionRequest) super.withUserId(userId);
    }

    @Override
    public CancelSubscriptionRequest withSku(String sku) {
        return (CancelSubscriptionRequest) super.withSku(sku);
    }

    @Override
    public CancelSubscriptionRequest withMsisdn(Long msisdn) {
        return (CancelSubscriptionRequest) super.withMsisdn(msisdn);
    }

    @Override
    public CancelSubscriptionRequest withCarrierId(Long carrierId) {
        return (CancelSubscriptionRequest) super.withCarrierId(carrierId);
    }

    @Override
    public CancelSubscriptionRequest withRequesterLocalTime(Long requesterLocalTime) {
        return (CancelSubscriptionRequest) super.withRequesterLocalTime(requesterLocalTime);
    }

    public Author getAuthor() {
        return author;
    }

    public SbsOrigin getOrigin() {
        return origin;
    }

    public CancelStatus getStatus() {
        return status;
    }

    public CancelMethod getCancelMethod() {
        return cancelMethod;
    }

    public enum Author {
        SYSTEM, USER, PARTNER, CRM, UNKNOWN
    }

    /**
     * Holds the same constants as SbsOrigin but has no numeric ids; the origin field and
     * withOrigin use SbsOrigin, not this enum.
     */
    public enum Origin {
        WEB,
        WAP,
        SMS,
        SIMCARD,
        TV,
        SYSTEM,
        MMS,
        VIDEO_PORTAL,
        EXTERNAL_PARTNER,
        UNKNOWN_ORIGIN,
        GADGET,
        URA,
        USSD,
        WIB,
        LIVE_SCREEN,
        APP,
        SATPUSH,
        IVR,
        MERCHAND,
        BROADCAST,
        SMARTMESSAGE,
        BROAD_WIB,
        BROAD_SMS
    }

    /**
     * Gives the reason recorded with the cancellation, as opposed to Author, which records who
     * requested it.
     */
    public enum CancelStatus {
        CANCELLED_BY_USER,
        CANCELLED_BY_LIFECYCLE,
        CANCELLED_BY_SYSTEM,
        CANCELLED_BY_CRM,
        CANCELLED_BY_INACTIVE,
        CANCELLED_BY_PORTABILITY,
        CANCELLED_BY_CARRIER,
        CANCELLED_BY_PROMOTION_END,
        CANCELLED_BY_BLACKLIST
    }

    /**
     * Tells whether the cancellation is carried out by SBS itself or left to the carrier.
     */
    public enum CancelMethod {
        CANCEL_BY_SBS, CANCEL_BY_CARRIER
    }
}
