/*
 * Holds the identifiers that describe one client: subscription id, app install id and user id,
 * plus the requester's local time. Each field has a plain getter and setter. The with* methods set
 * the same fields and return this object, so several values can be set in one chained expression.
 */
package app.auth;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.util.Date;

@KeepGettersSetters
public class ClientInfo {

    private Long subscriptionId;
    private String appInstallId;
    private String userId;
    /**
     * Set to the moment the object is constructed; the setter can replace it, including with null.
     */
    private Date requesterLocalTime = new Date();

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(final Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public void setAppInstallId(final String appInstallId) {
        this.appInstallId = appInstallId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public Date getRequesterLocalTime() {
        return requesterLocalTime;
    }

    public void setRequesterLocalTime(final Date requesterLocalTime) {
        this.requesterLocalTime = requesterLocalTime;
    }

    /**
     * Changes this instance in place rather than returning a copy, so every object in a chain of
     * with* calls is the same one.
     */
    public ClientInfo withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ClientInfo withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public ClientInfo withSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
        return this;
    }
}
