/*
 * Serializable account model built from an account profile: it takes the account UUID and identity
 * pool identifier from the profile's account info, and the subscriptions and context from the
 * profile itself. Identity is the account UUID alone, so equals and hashCode ignore the other
 * three fields, while toString prints all four.
 */
package com.drabeza.carrierbilling.business.model;

import android.support.annotation.NonNull;

import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class KiwiAccount implements Serializable {
    /**
     * Fixed version for Java serialization; changing it makes previously serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private UUID accountUUID;
    private String identityPoolIdentifier;
    private Set<Subscription> subscriptions;
    private Map<String, Map<String, String>> context;

    /**
     * Leaves every field null until the setters fill them.
     */
    public KiwiAccount() {
    }

    public KiwiAccount(@NonNull AccountProfile accountProfile) {
        // Rejects a profile without account info up front, because the next two lines read the
        // UUID and pool identifier from it.
        if (accountProfile.getAccountInfo() == null) {
            throw new IllegalArgumentException("AccountInfo cannot be null");
        }
        this.accountUUID = accountProfile.getAccountInfo().getAccountUUID();
        this.identityPoolIdentifier = accountProfile.getAccountInfo().getIdentityPoolIdentifier();
        this.subscriptions = accountProfile.getSubscriptions();
        this.context = accountProfile.getContext();
    }

    public UUID getAccountUUID() {
        return accountUUID;
    }

    public void setAccountUUID(UUID accountUUID) {
        this.accountUUID = accountUUID;
    }

    public String getIdentityPoolIdentifier() {
        return identityPoolIdentifier;
    }

    public void setIdentityPoolIdentifier(String identityPoolIdentifier) {
        this.identityPoolIdentifier = identityPoolIdentifier;
    }

    public Set<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(Set<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public Map<String, Map<String, String>> getContext() {
        return context;
    }

    public void setContext(Map<String, Map<String, String>> context) {
        this.context = context;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KiwiAccount that = (KiwiAccount) o;

        // Only the UUID decides: accounts with equal UUIDs are equal even if their subscriptions
        // differ, and two accounts whose UUIDs are both null are also equal.
        if (accountUUID != null) {
            return accountUUID.equals(that.accountUUID);
        } else {
            return that.accountUUID == null;
        }

    }

    @Override
    public int hashCode() {
        // Uses the UUID's hash, or 0 when it is null, which keeps it consistent with equals.
        return accountUUID != null ? accountUUID.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "KiwiAccount{" +
                "accountUUID=" + accountUUID +
                ", identityPoolIdentifier='" + identityPoolIdentifier + '\'' +
                ", subscriptions=" + subscriptions +
                ", context=" + context +
                '}';
    }

}
