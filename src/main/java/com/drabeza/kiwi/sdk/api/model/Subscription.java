/*
 * A mutable subscription record that SubscriptionFacet decodes from JSON, stores, and sends back
 * to the server in syncSubscription; AccountProfile holds a set of them. Status and platform are
 * enums here, where KiwiSubscription keeps them as strings.
 */
package com.drabeza.kiwi.sdk.api.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A subscription of the user as the Kiwi server knows it. Times are in seconds.
 */
public class Subscription implements Serializable {

    /**
     * Neither equals nor hashCode is overridden, so sets such as AccountProfile's and
     * SubscriptionFacet's treat two objects with the same id as distinct.
     */
    private Long id;
    private String sku;
    /**
     * SubscriptionStatus.create gives null for a name it does not know, so code that builds this
     * value from a string can leave it null.
     */
    private SubscriptionStatus subscriptionStatus;
    private SubscriptionPlatform subscriptionPlatform;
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
    /**
     * Java serialization of this object succeeds only if the map set here is itself serializable,
     * since the Map interface is not.
     */
    private Map<String, String> extraData;

    public Long getId() {
        return id;
    }

    /**
     * syncSubscription sends the whole object, so values set here go to the server.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public SubscriptionStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public SubscriptionPlatform getSubscriptionPlatform() {
        return subscriptionPlatform;
    }

    public void setSubscriptionPlatform(SubscriptionPlatform subscriptionPlatform) {
        this.subscriptionPlatform = subscriptionPlatform;
    }

    public String getExternalTransactionId() {
        return externalTransactionId;
    }

    public void setExternalTransactionId(String externalTransactionId) {
        this.externalTransactionId = externalTransactionId;
    }

    public Long getActivatedAt() {
        return activatedAt;
    }

    public void setActivatedAt(Long activatedAt) {
        this.activatedAt = activatedAt;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public Long getLastRenewAt() {
        return lastRenewAt;
    }

    public void setLastRenewAt(Long lastRenewAt) {
        this.lastRenewAt = lastRenewAt;
    }

    public void setCreatedAsTrial(Boolean createdAsTrial) {
        this.createdAsTrial = createdAsTrial;
    }

    public int getTrialDurationInDays() {
        return trialDurationInDays;
    }

    public void setTrialDurationInDays(int trialDurationInDays) {
        this.trialDurationInDays = trialDurationInDays;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setExtraData(Map<String, String> extraData) {
        this.extraData = extraData;
    }
}
