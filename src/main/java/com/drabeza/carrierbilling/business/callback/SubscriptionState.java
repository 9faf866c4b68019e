package com.drabeza.carrierbilling.business.callback;

/**
 * Outcome carried by the SUBSCRIPTION_ACTION broadcast.
 */
public enum SubscriptionState {
    OK, NOK
}
