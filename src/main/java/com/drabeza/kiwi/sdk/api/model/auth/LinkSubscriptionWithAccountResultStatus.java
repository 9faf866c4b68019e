package com.drabeza.kiwi.sdk.api.model.auth;

/**
 * Whether sign-in linked the subscriptions of this install to the account.
 */
public enum LinkSubscriptionWithAccountResultStatus {
    LINKED,
    NOTHING_TO_LINK
}
