/*
 * Holds one gift card subscription as read-only data: it has no setters and no constructor
 * arguments, and each getter returns its field as held. SubscriptionStatus.create and
 * SubscriptionPlatform.create can turn the status and platform strings into enums, and both give
 * null for a name they do not know.
 */
package com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model;

import java.util.Map;

/**
 * A subscription as the gift card service answers it; platform and status come as names.
 */
public class KiwiSubscription {

    private Long id;
    private String sku;
    private String subscriptionStatus;
    private String subscriptionPlatform;
    private String externalTransactionId;
    private Long activatedAt;
    private Long expiresAt;
    private Long lastRenewAt;
    private Boolean createdAsTrial;
    /**
     * A primitive int, so an unset trial length reads as 0, while the other number fields stay
     * null.
     */
    private int trialDurationInDays;
    private String currencyCode;
    private Double price;
    private Map<String, String> extraData;

    public Long getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public String getSubscriptionPlatform() {
        return subscriptionPlatform;
    }

    public String getExternalTransactionId() {
        return externalTransactionId;
    }

    public Long getActivatedAt() {
        return activatedAt;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public Long getLastRenewAt() {
        return lastRenewAt;
    }

    public Boolean getCreatedAsTrial() {
        return createdAsTrial;
    }

    public int getTrialDurationInDays() {
        return trialDurationInDays;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * Returns the stored map itself, so changes the caller makes show in this object.
     */
    public Map<String, String> getExtraData() {
        return extraData;
    }
}
