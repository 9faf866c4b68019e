/*
 * Holds the base URL of the purchase web service and builds full endpoint URLs by appending fixed
 * API paths to it. The base is chosen once, in the constructor. In sandbox mode it comes from the
 * manifest metadata key "purchase.customEndpoint", otherwise the built-in default is used. A
 * single lazily created instance is shared by all callers. Because of that, the Context and
 * KiwiSDK arguments matter only on the first getInstance call, and later calls ignore them.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.context;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.KiwiSDK;

public class KiwiPurchaseSbsConfig {
    public static final String LOGTAG = "KIWI_SDK_PP_SBS";

    private static final String CARRIER_BILLING_CREATE_SMT_SUBSCRIPTION_ENDPOINT = "/api/1.0/subscription/smt/subscribe";
    private static final String CARRIER_BILLING_CANCEL_SMT_SUBSCRIPTION_ENDPOINT = "/api/1.0/subscription/smt/cancel";
    private static final String CARRIER_BILLING_CANCEL_SUBSCRIPTION_ENDPOINT = "/api/1.0/subscription/carrierBilling/cancel";
    private static final String CARRIER_BILLING_PHONE_NUMBER_ENDPOINT = "/api/1.0/subscription/carrierBilling/getPhoneNumber";
    private static final String CARRIER_BILLING_PHONE_NUMBER_BY_PARAM_ENDPOINT = "/api/1.0/subscription/carrierBilling/getPhoneNumberByParam";
    private static final String CARRIER_BILLING_SUBSCRIBE_ENDPOINT = "/api/1.0/subscription/carrierBilling/subscribe";
    private static final String CARRIER_BILLING_SUBSCRIBE_AUTH_ENDPOINT = "/api/1.0/subscription/carrierBilling/auth";
    private static final String CARRIER_CANCEL_SUBSCRIPTION_ENDPOINT = "/api/1.0/subscription/davidSubscription/cancel";
    private static final String DETECT_CARRIER_ENDPOINT = "/api/1.0/subscription/carrierBilling/detectCarrier";

    private static final String KIWI_WS_PURCHASE_DEFAULT_ENDPOINT = "https://purchase.billing.example";
    /**
     * Fixed for the instance's whole life; changing sandbox mode later has no effect on an
     * instance that already exists.
     */
    private final String kiwiWSPurchaseEndpoint;

    private static KiwiPurchaseSbsConfig instance;

    private KiwiPurchaseSbsConfig(final Context context, final KiwiSDK kiwiSdk) {

        if (kiwiSdk.config().isSandboxEnabled()) {
            kiwiWSPurchaseEndpoint = kiwiSdk.config().getManifestMetadata("purchase.customEndpoint");
        } else {
            kiwiWSPurchaseEndpoint = KIWI_WS_PURCHASE_DEFAULT_ENDPOINT;
        }
    }

    /**
     * Resolves to the same subscribe path as getSubscribeEndpoint.
     */
    public String getRestoreEndpoint() {
        return purchaseEndpoint(CARRIER_BILLING_SUBSCRIBE_ENDPOINT);
    }

    public String getSubscribeAuthEndpoint() {
        return purchaseEndpoint(CARRIER_BILLING_SUBSCRIBE_AUTH_ENDPOINT);
    }

    public String getSubscribeEndpoint() {
        return purchaseEndpoint(CARRIER_BILLING_SUBSCRIBE_ENDPOINT);
    }

    public String getCancelEndpoint() {
        return purchaseEndpoint(CARRIER_BILLING_CANCEL_SUBSCRIPTION_ENDPOINT);
    }

    public String getCarrierCancelEndpoint() {
        return purchaseEndpoint(CARRIER_CANCEL_SUBSCRIPTION_ENDPOINT);
    }


    public String getDetectCarrierEndpoint() {
        return purchaseEndpoint(DETECT_CARRIER_ENDPOINT);
    }

    public String getSmtCancelEndpoint() {
        return purchaseEndpoint(CARRIER_BILLING_CANCEL_SMT_SUBSCRIPTION_ENDPOINT);
    }

    public String getSmtSubscribeEndpoint() {
        return purchaseEndpoint(CARRIER_BILLING_CREATE_SMT_SUBSCRIPTION_ENDPOINT);
    }

    /**
     * These two phone-number endpoints use a base URL supplied by the caller instead of the
     * configured purchase endpoint.
     */
    public String getPhoneNumberEndpoint(String baseUrl) {
        return baseUrl + CARRIER_BILLING_PHONE_NUMBER_ENDPOINT;
    }

    public String getPhoneNumberByParamEndpoint(String baseUrl) {
        return baseUrl + CARRIER_BILLING_PHONE_NUMBER_BY_PARAM_ENDPOINT;
    }

    /**
     * Plain concatenation with no slash handling: every path starts with "/", so the base must not
     * end with one or the URL gets a double slash.
     */
    private String purchaseEndpoint(final String uri) {
        return kiwiWSPurchaseEndpoint + uri;
    }

    /**
     * The first null check runs without a lock to keep later calls cheap; creation itself goes
     * through the synchronized initializer.
     */
    public static KiwiPurchaseSbsConfig getInstance(final Context context, final KiwiSDK kiwiSdk) {

        if (instance == null) {
            initializeInstance(context, kiwiSdk);
        }

        return instance;
    }

    /**
     * Checks for null again under the class lock, so two threads that both saw null still create
     * only one instance.
     */
    private synchronized static void initializeInstance(final Context context, final KiwiSDK kiwiSdk) {
        if (instance == null) {
            instance = new KiwiPurchaseSbsConfig(context, kiwiSdk);
        }
    }
}
