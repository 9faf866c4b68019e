/*
 * Status values a GiftCardCreateSubscriptionResponse can carry; ERROR_UNKNOWN is the only one.
 */
package com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model;

public enum GiftCardCreateSubscriptionStatus {
    ERROR_UNKNOWN
}
