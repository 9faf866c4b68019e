package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.util.Map;
import java.util.Set;

/**
 * The signed-in account as the Kiwi servers describe it: who it is, its subscriptions and the
 * per-application context values.
 */
@KeepGettersSetters
public class AccountProfile {

    private AccountInfo accountInfo;
    private Set<Subscription> subscriptions;
    private Map<String, Map<String, String>> context;

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public Set<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public Map<String, Map<String, String>> getContext() {
        return context;
    }
}
