// Stand-in for Google Play billing (the Play Store's in-app billing service): it answers unpaid, with no owned purchases, and a purchase flow ends unpurchased.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Answers in Bundles with a RESPONSE_CODE, as the Play Store's billing service does.
 */
public class InAppBillingService {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    /**
     * The purchases of that type the user owns: none.
     */
    public Bundle getPurchases(String packageName, String type) {
        Bundle owned = new Bundle();
        owned.putInt(RESPONSE_CODE, RESULT_OK);
        owned.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
        owned.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>());
        return owned;
    }

    /**
     * Buying the sku: the user does not pay, so there is no purchase screen to show.
     */
    public Bundle getBuyIntent(String packageName, String sku, String type, String developerPayload) {
        Bundle flow = new Bundle();
        flow.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
        return flow;
    }
}
