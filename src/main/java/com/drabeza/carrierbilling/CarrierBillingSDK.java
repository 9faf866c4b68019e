/*
 * A static facade over the Kiwi SDK that starts carrier-billing flows and forwards account,
 * gift-card, Google Play and subscription calls to KiwiRequestManager. initialize must succeed
 * first; it wraps the application context, starts Kiwi and caches the app install id and user id
 * that most launch bundles carry. Launch methods check initialization and, in most cases, the
 * configuration file state through Validate, resolve the carrier and its active configs through
 * ConfigHelper, build a Bundle and start an activity from the application context.
 * getGenericBundle and the pincode methods write the shared msisdn and country fields, which
 * getFormattedMsisdn and getCountry later read, so the last flow launched decides what those
 * return.
 */
package com.drabeza.carrierbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.callback.CheckSubscriptionCallback;
import com.drabeza.carrierbilling.business.callback.ResultCallback;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.business.model.CarrierBillingResponse;
import com.drabeza.carrierbilling.business.model.CarrierConfigItem;
import com.drabeza.carrierbilling.business.model.Country;
import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.business.model.LoginResultStatus;
import com.drabeza.carrierbilling.business.model.MsisdnData;
import com.drabeza.carrierbilling.exception.CarrierBillingSdkNotInitializedException;
import com.drabeza.carrierbilling.exception.CarrierConfigurationNotFoundException;
import com.drabeza.carrierbilling.exception.CarrierNotFoundException;
import com.drabeza.carrierbilling.exception.ConfigurationFileNotUpdatedException;
import com.drabeza.carrierbilling.exception.InitializationException;
import com.drabeza.carrierbilling.presentation.base.BaseActivity;
import com.drabeza.carrierbilling.presentation.kiwiflow.account.LoginAccountActivity;
import com.drabeza.carrierbilling.presentation.kiwiflow.giftcard.GiftCardActivity;
import com.drabeza.carrierbilling.presentation.kiwiflow.googleplay.GooglePlayKiwiActivity;
import com.drabeza.carrierbilling.presentation.kiwiflow.restoration.RestorationActivity;
import com.drabeza.carrierbilling.presentation.webflow.view.CancelActivity;
import com.drabeza.carrierbilling.presentation.webflow.view.SubscriptionActivity;
import com.drabeza.carrierbilling.presentation.webflow.view.WebGiftCardActivity;
import com.drabeza.carrierbilling.util.ConfigFileUpdateHelper;
import com.drabeza.carrierbilling.util.ConfigHelper;
import com.drabeza.carrierbilling.util.FileUtil;
import com.drabeza.carrierbilling.util.Validate;
import com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model.GiftCardCreateSubscriptionStatus;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.api.model.auth.LogoutResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.SendPincodeStatus;

import java.util.List;
import java.util.concurrent.ExecutionException;

import static com.drabeza.carrierbilling.util.LogUtils.LOGE;
import static com.drabeza.carrierbilling.util.LogUtils.defaultTag;

/**
 * SDK base class
 */
public class CarrierBillingSDK {

    /**
     * Log tag used for every error logged in this class.
     */
    private static final String TAG = defaultTag();
    /**
     * Language passed to the first successful initialize; getLanguage falls back to "es" while it
     * is null or empty.
     */
    private static String sLanguage;
    /**
     * Application context, not the caller's context, so that launching activities does not hold on
     * to a short-lived Activity.
     */
    private static Context sApplicationContext;
    /**
     * Set only at the end of a successful initialize and never cleared, so later initialize calls
     * return immediately.
     */
    private static boolean sSdkInitialized;
    /**
     * Last msisdn stored by getGenericBundle or a pincode method; it stays 0 until one of them
     * runs.
     */
    private static long sMsisdn;
    /**
     * Country code of the carrier last used by getGenericBundle or a pincode method;
     * getFormattedMsisdn returns 0 while it is null.
     */
    private static String sCountry;
    /**
     * Kiwi user id read at initialize and copied into most flow bundles under EXTRA_USER_ID.
     */
    private static String sUserId;
    /**
     * Kiwi app install id read at initialize and copied into most flow bundles under
     * EXTRA_SUBSCRIPTION_STATE.
     */
    private static String sAppInstalledId;
    private static String sConfigurationFilePath;
    /**
     * Base path derived from the URI given to updateConfigurationFile; it prefixes the prefetched
     * image paths and is null before the first update.
     */
    private static String sConfigFilePath;

    /**
     * Synchronized with the other static synchronized methods so two threads cannot initialize at
     * once. A second call after success returns at once and ignores its language argument, so the
     * language cannot be changed once set.
     */
    public static synchronized void initialize(@NonNull final Context applicationContext,
                                               final String language) throws InitializationException {

        if (sSdkInitialized) {
            return;
        }

        try {
            // Only the application-wide context is kept, even when an Activity is passed in.
            sApplicationContext = applicationContext.getApplicationContext();
            KiwiRequestManager.initKiwiSdk(sApplicationContext);
            // get() blocks the calling thread until Kiwi returns the local user information, so
            // initialize waits on that lookup.
            UserInfo userInfo = KiwiRequestManager.getKiwiSdk().user().retrieveLocalInformation().get();
            sAppInstalledId = userInfo.getAppInstallId();
            sUserId = KiwiRequestManager.getKiwiSdk().user().retrieveLocalInformation().get().getUserId();
            // The flag is set only after both ids were read; if a lookup throws, it stays false
            // and a later initialize call runs the whole sequence again.
            sSdkInitialized = true;
            CarrierBillingSDK.sLanguage = language;
        } catch (InterruptedException e) {
            LOGE(TAG, "InterruptedException thrown by Kiwi", e);
            throw new InitializationException("InterruptedException into carrier billing SDK. Message: %s",
                    e.getMessage());
        } catch (ExecutionException e) {
            LOGE(TAG, "ExecutionException thrown by Kiwi", e);
            throw new InitializationException("ExecutionException into carrier billing SDK. Message: %s",
                    e.getMessage());
        }

    }

    /**
     * Passes a null language, so getLanguage will return "es" for this setup.
     */
    public static synchronized void initialize(@NonNull final Context applicationContext)
            throws InitializationException {

        initialize(applicationContext, null);
    }

    /**
     * No initialization check is made here; the key and Activity are handed straight to
     * KiwiRequestManager.
     */
    public static void initializeGooglePlay(String googlePlayPublicKey, Activity activity) {
        KiwiRequestManager.initializeGooglePlay(googlePlayPublicKey, activity);
    }

    public static synchronized boolean isSdkInitialized() {
        return sSdkInitialized;
    }

    /**
     * Reports the static flag kept by ConfigFileUpdateHelper, the same helper that
     * updateConfigurationFile runs.
     */
    public static synchronized boolean isConfigFileUpdated() {
        return ConfigFileUpdateHelper.isUpdated;
    }

    /**
     * Throws CarrierBillingSdkNotInitializedException through Validate before initialize has
     * succeeded.
     */
    public static KiwiSDK getKiwiSDK() throws CarrierBillingSdkNotInitializedException {
        Validate.sdkInitialized();
        return KiwiRequestManager.getKiwiSdk();
    }

    public static String getConfigFilePath() {
        return sConfigFilePath;
    }

    public static String getCountry() {
        return sCountry;
    }

    /**
     * A null or empty language both map to "es".
     */
    public static String getLanguage() {
        if (TextUtils.isEmpty(sLanguage)) {
            return "es";
        }

        return sLanguage;
    }

    /**
     * Resolves the stored country code through ConfigHelper; it returns 0 when no country has been
     * stored yet or the code is absent from the configuration.
     */
    public static long getFormattedMsisdn() {
        if (sCountry != null) {
            Country country = ConfigHelper.getCountryByCode(sCountry);
            if (country != null) {
                return getFormattedMsisdn(country);
            }
        }

        return 0;
    }

    /**
     * The DDI and msisdn are joined as text and parsed back, so a DDI that is not all digits makes
     * Long.parseLong throw NumberFormatException. With no stored msisdn, sMsisdn is 0 and a DDI of
     * "55" yields 550.
     */
    public static long getFormattedMsisdn(Country country) {

        // The country DDI is prepended unless sMsisdn is longer than a national number (at most 11
        // digits in Brazil and Mexico) and already starts with it. With a DDI of "55", 11987654321
        // and 55987654321 get the prefix, while 5511987654321 is returned as is.
        if(String.valueOf(sMsisdn).length() <= 11 || !String.valueOf(sMsisdn).startsWith(country.getDdi())) {
            return Long.parseLong(country.getDdi() + sMsisdn);
        }

        return sMsisdn;
    }

    /**
     * Only the carrier's unsubscribe URL goes into the bundle, so sMsisdn and sCountry are left
     * unchanged by this flow.
     */
    public static void launchCancellationFlow(long msisdn, int carrierId)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException,
            CarrierNotFoundException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        Carrier carrier = ConfigHelper.getCarrierById(carrierId);
        if (carrier == null) {
            throw new CarrierNotFoundException();
        }

        final Bundle bundle = getCancellationBundle(carrier.getUnsubscribeUrl());

        final Intent intent = new Intent(sApplicationContext, CancelActivity.class);
        intent.putExtras(bundle);
        // The activity is started from the application context rather than an Activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sApplicationContext.startActivity(intent);
    }

    /**
     * Takes the cancellation URL from the response itself, so no carrier lookup is made and
     * CarrierNotFoundException cannot occur.
     */
    public static void launchCancellationFlow(CarrierBillingResponse carrierBillingResponse)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        final Bundle bundle = getCancellationBundle(carrierBillingResponse.getCancellationUrl());

        final Intent intent = new Intent(sApplicationContext, CancelActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sApplicationContext.startActivity(intent);
    }

    /**
     * Opens the web gift-card page of the carrier's country. The carrier, its country and at least
     * one active carrier config must all exist in the loaded configuration.
     */
    public static void launchCodeRedeemFlow(long msisdn, int carrierId)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException,
            CarrierNotFoundException, CarrierConfigurationNotFoundException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        Carrier carrier = ConfigHelper.getCarrierById(carrierId);
        if (carrier == null) {
            throw new CarrierNotFoundException();
        }

        Country country = ConfigHelper.getCountryByCode(carrier.getCountryCode());
        // A carrier whose country code has no Country entry is reported with the same
        // CarrierNotFoundException as a missing carrier.
        if (country == null) {
            throw new CarrierNotFoundException();
        }

        final List<CarrierConfigItem> carrierConfigItemList =
                ConfigHelper.getActiveCarrierConfigsByCarrierId(carrierId);
        // The first active config supplies the SKU, so an empty list is rejected.
        if(carrierConfigItemList.isEmpty()){
            throw new CarrierConfigurationNotFoundException();
        }

        String sku = carrierConfigItemList.get(0).getSkuKiwi();

        final Bundle bundle = getGenericBundle(msisdn, carrierId, carrier.getCountryCode(), sku);
        bundle.putString("INITIAL_URL_INTENT_EXTRA", country.getGiftCardUrl());
        // The app install id is sent under the subscription-state key, as in every web flow built
        // here.
        bundle.putString("EXTRA_SUBSCRIPTION_STATE", sAppInstalledId);
        bundle.putString("EXTRA_USER_ID", sUserId);

        final Intent intent = new Intent(sApplicationContext, WebGiftCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        sApplicationContext.startActivity(intent);
    }

    /**
     * Same checks and bundle as launchSubscriptionFlow, plus FlowType.ACCOUNT so the subscription
     * screen runs in account mode.
     */
    public static void launchAccountSubscriptionFlow(long msisdn, int carrierId)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException,
            CarrierNotFoundException, CarrierConfigurationNotFoundException  {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        Carrier carrier = ConfigHelper.getCarrierById(carrierId);
        if (carrier == null) {
            throw new CarrierNotFoundException();
        }

        final List<CarrierConfigItem> carrierConfigItemList =
                ConfigHelper.getActiveCarrierConfigsByCarrierId(carrierId);
        if(carrierConfigItemList.isEmpty()){
            throw new CarrierConfigurationNotFoundException();
        }

        String sku = carrierConfigItemList.get(0).getSkuKiwi();

        final Bundle bundle = getGenericBundle(msisdn, carrierId, carrier.getCountryCode(), sku);
        bundle.putString("INITIAL_URL_INTENT_EXTRA", carrier.getUrlLandingPage());
        bundle.putString("EXTRA_SUBSCRIPTION_STATE", sAppInstalledId);
        bundle.putString("EXTRA_USER_ID", sUserId);
        bundle.putSerializable("EXTRA_FLOW_TYPE", BaseActivity.FlowType.ACCOUNT);

        final Intent intent = new Intent(sApplicationContext, SubscriptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        sApplicationContext.startActivity(intent);
    }

    /**
     * Opens SubscriptionActivity on the carrier's landing page with the SKU of the first active
     * config; getGenericBundle also records msisdn and country for getFormattedMsisdn.
     */
    public static void launchSubscriptionFlow(long msisdn, int carrierId)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException,
            CarrierNotFoundException, CarrierConfigurationNotFoundException  {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        Carrier carrier = ConfigHelper.getCarrierById(carrierId);
        if (carrier == null) {
            throw new CarrierNotFoundException();
        }

        final List<CarrierConfigItem> carrierConfigItemList =
                ConfigHelper.getActiveCarrierConfigsByCarrierId(carrierId);
        if(carrierConfigItemList.isEmpty()){
            throw new CarrierConfigurationNotFoundException();
        }

        String sku = carrierConfigItemList.get(0).getSkuKiwi();

        final Bundle bundle = getGenericBundle(msisdn, carrierId, carrier.getCountryCode(), sku);
        bundle.putString("INITIAL_URL_INTENT_EXTRA", carrier.getUrlLandingPage());
        bundle.putString("EXTRA_SUBSCRIPTION_STATE", sAppInstalledId);
        bundle.putString("EXTRA_USER_ID", sUserId);

        final Intent intent = new Intent(sApplicationContext, SubscriptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        sApplicationContext.startActivity(intent);
    }

    /**
     * Only initialization is checked here; the configuration-file check is not made. Msisdn,
     * carrier, country and SKU all come from the response, and the start URL is its subscription
     * URL.
     */
    public static void launchSubscriptionFlow(CarrierBillingResponse carrierBillingResponse)
            throws CarrierBillingSdkNotInitializedException {
        Validate.sdkInitialized();

        final Bundle bundle = getGenericBundle(carrierBillingResponse.getMsisdn(),
                carrierBillingResponse.getCarrier().getCarrierId(),
                carrierBillingResponse.getCarrier().getCountryCode(),
                carrierBillingResponse.getKiwiSku());
        bundle.putString("INITIAL_URL_INTENT_EXTRA", carrierBillingResponse.getSubscriptionUrl());
        bundle.putString("EXTRA_SUBSCRIPTION_STATE", sAppInstalledId);
        bundle.putString("EXTRA_USER_ID", sUserId);

        final Intent intent = new Intent(sApplicationContext, SubscriptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        sApplicationContext.startActivity(intent);
    }

    /**
     * Builds exactly the same bundle and target activity as launchSubscriptionFlow(long, int), so
     * the restoration runs on the carrier's landing page inside SubscriptionActivity.
     */
    public static void launchRestorationFlowInWebView(long msisdn, int carrierId)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException,
            CarrierNotFoundException, CarrierConfigurationNotFoundException  {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        Carrier carrier = ConfigHelper.getCarrierById(carrierId);
        if (carrier == null) {
            throw new CarrierNotFoundException();
        }

        final List<CarrierConfigItem> carrierConfigItemList =
                ConfigHelper.getActiveCarrierConfigsByCarrierId(carrierId);
        if(carrierConfigItemList.isEmpty()){
            throw new CarrierConfigurationNotFoundException();
        }

        String sku = carrierConfigItemList.get(0).getSkuKiwi();

        final Bundle bundle = getGenericBundle(msisdn, carrierId, carrier.getCountryCode(), sku);
        bundle.putString("INITIAL_URL_INTENT_EXTRA", carrier.getUrlLandingPage());
        bundle.putString("EXTRA_SUBSCRIPTION_STATE", sAppInstalledId);
        bundle.putString("EXTRA_USER_ID", sUserId);

        final Intent intent = new Intent(sApplicationContext, SubscriptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        sApplicationContext.startActivity(intent);
    }

    /**
     * Same as the response-based subscription launch, except that the start URL is the response's
     * restoration URL and the configuration-file check is made.
     */
    public static void launchRestorationFlowInWebView(CarrierBillingResponse carrierBillingResponse)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        final Bundle bundle = getGenericBundle(carrierBillingResponse.getMsisdn(),
                carrierBillingResponse.getCarrier().getCarrierId(),
                carrierBillingResponse.getCarrier().getCountryCode(),
                carrierBillingResponse.getKiwiSku());
        bundle.putString("INITIAL_URL_INTENT_EXTRA", carrierBillingResponse.getRestorationUrl());
        bundle.putString("EXTRA_SUBSCRIPTION_STATE", sAppInstalledId);
        bundle.putString("EXTRA_USER_ID", sUserId);

        final Intent intent = new Intent(sApplicationContext, SubscriptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        sApplicationContext.startActivity(intent);
    }

    /**
     * The bundle is built by hand rather than by getGenericBundle, so sMsisdn and sCountry are not
     * updated. The carrier id is stored as a long under KEY_EXTRA_CARRIER, and readers must fetch
     * it with that key and type.
     */
    public static void launchGiftCardKiwiAccountFlow(long msisdn, int carrierId)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException,
            CarrierNotFoundException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        Carrier carrier = ConfigHelper.getCarrierById(carrierId);
        if (carrier == null) {
            throw new CarrierNotFoundException();
        }

        final Bundle bundle = new Bundle();
        bundle.putLong("KEY_EXTRA_MSISDN", msisdn);
        bundle.putLong("KEY_EXTRA_CARRIER", carrierId);
        // The ACCOUNT flow type sets this gift-card screen apart from the plain
        // launchGiftCardFlow, which sends no extras at all.
        bundle.putSerializable("EXTRA_FLOW_TYPE", BaseActivity.FlowType.ACCOUNT);

        final Intent intent = new Intent(sApplicationContext, GiftCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        sApplicationContext.startActivity(intent);
    }

    public static synchronized void launchGiftCardFlow()
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        final Intent intent = new Intent(sApplicationContext, GiftCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No extras are attached, so GiftCardActivity starts without msisdn, carrier or flow type.
        sApplicationContext.startActivity(intent);
    }

    public static void redeemKiwiGiftCard(Context context, String code,
                                          ResultCallback<Subscription, GiftCardCreateSubscriptionStatus> callback)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        // The caller's context, not the stored application context, is passed on to the redemption
        // call.
        KiwiRequestManager.redeemGiftCard(context, code, callback);
    }

    /**
     * Chooses between the web restoration and the native RestorationActivity based on the
     * carrier's restoreInWebView flag from the response.
     */
    public static void launchRestorationFlow(CarrierBillingResponse carrierBillingResponse)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        if (carrierBillingResponse.getCarrier().isRestoreInWebView()) {
            launchRestorationFlowInWebView(carrierBillingResponse);
        } else {
            Country country = ConfigHelper.getCountryByCode(carrierBillingResponse.getCarrier().getCountryCode());
            // Redirecting to the subscription flow is allowed only when the carrier's country is
            // configured and carrier billing is not disabled for it. An unknown country code gives
            // false.
            boolean redirectToSubscriptionFlow = country != null && !country.isDisableCarrierBilling();
            final Bundle bundle = getGenericBundle(carrierBillingResponse.getMsisdn(),
                    carrierBillingResponse.getCarrier().getCarrierId(),
                    carrierBillingResponse.getCarrier().getCountryCode(),
                    carrierBillingResponse.getKiwiSku());
            bundle.putBoolean("EXTRA_REDIRECT_TO_SUBSCRIPTION_FLOW", redirectToSubscriptionFlow);
            // The PIN input settings from the response are passed as a Serializable so
            // RestorationActivity can set up its PIN field.
            bundle.putSerializable("EXTRA_PIN_INPUT_PROPERTIES", carrierBillingResponse.getPinInputProperties());
            bundle.putString("EXTRA_SUBSCRIPTION_STATE", sAppInstalledId);
            bundle.putString("EXTRA_USER_ID", sUserId);

            final Intent intent = new Intent(sApplicationContext, RestorationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            sApplicationContext.startActivity(intent);
        }
    }

    /**
     * Like the response-based overload, but the carrier comes from the configuration. When the
     * carrier's restoreInWebView flag is set, the web branch also requires an active carrier
     * config, and CarrierConfigurationNotFoundException can be thrown.
     */
    public static void launchRestorationFlow(long msisdn, int carrierId)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException,
            CarrierNotFoundException, CarrierConfigurationNotFoundException  {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        final Carrier carrier = ConfigHelper.getCarrierById(carrierId);
        if (carrier == null) {
            throw new CarrierNotFoundException();
        }

        if (carrier.isRestoreInWebView()) {

            launchRestorationFlowInWebView(msisdn, carrierId);

        } else {

            Country country = ConfigHelper.getCountryByCode(carrier.getCountryCode());
            // Example: a carrier whose country has carrier billing disabled gives false, so
            // RestorationActivity is told not to redirect to subscription.
            boolean redirectToSubscriptionFlow = country != null && !country.isDisableCarrierBilling();
            // The native branch has no SKU to send, so an empty string is used, and the carrier's
            // landing page is added as the start URL.
            final Bundle bundle = getGenericBundle(msisdn, carrierId, carrier.getCountryCode(), "");
            bundle.putBoolean("EXTRA_REDIRECT_TO_SUBSCRIPTION_FLOW", redirectToSubscriptionFlow);
            bundle.putString("INITIAL_URL_INTENT_EXTRA", carrier.getUrlLandingPage());
            bundle.putString("EXTRA_SUBSCRIPTION_STATE", sAppInstalledId);
            bundle.putString("EXTRA_USER_ID", sUserId);

            final Intent intent = new Intent(sApplicationContext, RestorationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            sApplicationContext.startActivity(intent);
        }

    }

    /**
     * Login needs only msisdn, carrier and country, so an empty SKU is sent and no active config
     * is required.
     */
    public static void launchLoginAccountFlow(long msisdn, int carrierId)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException,
            CarrierNotFoundException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        final Carrier carrier = ConfigHelper.getCarrierById(carrierId);
        if (carrier == null) {
            throw new CarrierNotFoundException();
        }

        final Bundle bundle = getGenericBundle(msisdn, carrierId, carrier.getCountryCode(), "");

        final Intent intent = new Intent(sApplicationContext, LoginAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        sApplicationContext.startActivity(intent);
    }

    /**
     * The msisdn and country must be stored before getFormattedMsisdn runs, because that method
     * reads them. Example: msisdn 11987654321 with a carrier whose DDI is "55" sends
     * 5511987654321.
     */
    public static void sendLoginAccountPincode(long msisdn, int carrierId,
                                               ResultCallback<SendPincodeStatus, SendPincodeStatus> callback)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException,
            CarrierNotFoundException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        Carrier carrier = ConfigHelper.getCarrierById(carrierId);
        if (carrier == null) {
            throw new CarrierNotFoundException();
        }

        // These assignments also change what getCountry and getFormattedMsisdn return for any
        // later caller.
        sMsisdn = msisdn;
        sCountry = carrier.getCountryCode();

        KiwiRequestManager.sendLoginAccountPincode(getFormattedMsisdn(), carrierId, callback);
    }

    /**
     * Stores msisdn and country the same way as sendLoginAccountPincode, then signs the user up or
     * in with the pincode using the DDI-prefixed number.
     */
    public static void loginAccountWithPincode(long msisdn, int carrierId, @NonNull String pincode,
                                               @NonNull ResultCallback<KiwiAccount, LoginResultStatus> callback)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException,
            CarrierNotFoundException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        Carrier carrier = ConfigHelper.getCarrierById(carrierId);
        if (carrier == null) {
            throw new CarrierNotFoundException();
        }

        sMsisdn = msisdn;
        sCountry = carrier.getCountryCode();

        KiwiRequestManager.signUpSignInAccountWithPincode(getFormattedMsisdn(), carrierId, pincode, callback);
    }

    /**
     * Returns whatever account KiwiRequestManager holds locally; no network call is made here.
     */
    public static KiwiAccount getLocalKiwiAccount() throws CarrierBillingSdkNotInitializedException {
        Validate.sdkInitialized();

        return KiwiRequestManager.getLocalKiwiAccount();
    }

    public static void fetchKiwiAccount(@NonNull ResultCallback<KiwiAccount, Void> callback)
            throws CarrierBillingSdkNotInitializedException {
        Validate.sdkInitialized();

        KiwiRequestManager.fetchKiwiAccount(callback);
    }

    /**
     * The callback is marked nullable, so a logout can be started without waiting for its result.
     */
    public static void logoutAccount(@Nullable ResultCallback<LogoutResultStatus, LogoutResultStatus> callback)
            throws CarrierBillingSdkNotInitializedException{
        Validate.sdkInitialized();

        KiwiRequestManager.logoutAccount(callback);
    }

    /**
     * The SKU is passed to GooglePlayKiwiActivity unchanged; it is not checked against the carrier
     * configuration.
     */
    public static void launchGooglePlayFlow(String sku)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();
        final Intent intent = new Intent(sApplicationContext, GooglePlayKiwiActivity.class);
        intent.putExtra("EXTRA_SKU", sku);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sApplicationContext.startActivity(intent);
    }

    /**
     * Google Play restore and dispose are not guarded by Validate and go straight to
     * KiwiRequestManager.
     */
    public static void restoreGooglePlaySubscriptions(
            ResultCallback<List<Subscription>, Boolean> callback) {
        KiwiRequestManager.restoreGooglePlaySubscriptions(callback);
    }

    public static void disposeGooglePlay() {
        KiwiRequestManager.disposeGooglePlayPurchaseFlow();
    }

    /**
     * Country-code detection is left to KiwiRequestManager; only initialization is checked.
     */
    public static synchronized void detectCurrentCountryCode(@NonNull ResultCallback<String, Void> callback)
            throws CarrierBillingSdkNotInitializedException {
        Validate.sdkInitialized();

        KiwiRequestManager.detectCurrentCountryCode(callback);
    }

    /**
     * Detection runs in two steps: the current country code is detected first, and its result is
     * fed into the two-argument overload.
     */
    public static synchronized void detectMsisdn(@NonNull ResultCallback<MsisdnData, Void> callback)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        detectCurrentCountryCode(new ResultCallback<String, Void>() {
            @Override
            public void onSuccess(String countryCode) {
                // Exceptions thrown by the overload before its own try block, such as Validate
                // failures, are only logged, and the callback receives no call.
                try {
                    detectMsisdn(countryCode, callback);
                } catch (Exception e) {
                    LOGE(TAG, "An error occurred finding the msisdn", e);
                }
            }

            @Override
            public void onError(@Nullable Void error) {
                // A failed country detection is forwarded as an error with no payload.
                callback.onError(null);
            }
        });
    }

    /**
     * An unknown country code, a country without active carriers, or any exception from the Kiwi
     * detection call is logged and reported as callback.onError(null) rather than thrown.
     */
    public static synchronized void detectMsisdn(@NonNull String countryCode, @NonNull ResultCallback<MsisdnData, Void> callback)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        try {
            Country country = ConfigHelper.getCountryByCode(countryCode);
            if (country == null) {
                throw new IllegalArgumentException("Country not found with code: " + countryCode);
            }

            List<Carrier> carriers = ConfigHelper.getActiveCarriersByCountry(countryCode);
            if (carriers == null || carriers.isEmpty()) {
                throw new IllegalArgumentException("Active carriers not found with country code: " + countryCode);
            }

            KiwiRequestManager.detectMsisdn(carriers, callback);
        } catch (Exception e) {
            LOGE(TAG, "An error occurred finding the msisdn", e);
            callback.onError(null);
        }
    }

    /**
     * Any exception from the subscription sync is logged and rethrown as InitializationException
     * wrapping the cause. Both overloads pass the stored application context and null to the same
     * KiwiRequestManager call.
     */
    public static synchronized void checkSubscriptions(boolean allowCache, int carrierId,
                                                       final CheckSubscriptionCallback callback)
            throws CarrierBillingSdkNotInitializedException, ConfigurationFileNotUpdatedException,
            InitializationException {
        Validate.sdkInitialized();
        Validate.configurationFileUpdated();

        try {
            KiwiRequestManager.syncAndCheckUserSubscriptions(allowCache, sApplicationContext, null, callback);
        } catch (Exception e) {
            LOGE(TAG, "An error occurred when checking the subscription", e);
            throw new InitializationException("Exception thrown while checking the subscriptions", e);
        }
    }

    /**
     * Unlike the other overload, this one does not require the configuration file check, and its
     * InitializationException carries only the cause's message.
     */
    public static synchronized void checkSubscriptions(boolean cache, String userId,
                                                       final CheckSubscriptionCallback callback)
            throws CarrierBillingSdkNotInitializedException, InitializationException {
        Validate.sdkInitialized();

        try {
            KiwiRequestManager.syncAndCheckUserSubscriptions(cache, sApplicationContext, null, callback);
        } catch (Exception e) {
            LOGE(TAG, "An error occurred when checking the subscription", e);
            throw new InitializationException("GenericException into carrier billing SDK. Message: %s", e.getMessage());
        }
    }

    /**
     * The base path is stored before the helper starts, so getConfigFilePath and the image
     * prefetch below already see the new value.
     */
    public static synchronized void updateConfigurationFile(String uri)
            throws CarrierBillingSdkNotInitializedException {
        Validate.sdkInitialized();

        sConfigFilePath = FileUtil.getPath(uri);

        Resources res = sApplicationContext.getResources();
        ConfigFileUpdateHelper helper = new ConfigFileUpdateHelper(sApplicationContext);
        // The helper receives both the full URI and the file name taken from it.
        helper.execute(uri, FileUtil.getFileNameFromPath(uri));

        // Pre-fetch the background images at their original size
        Glide.with(sApplicationContext)
                .load(sConfigFilePath + res.getString(R.string.cb_image_background))
                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // Image paths are built by plain string concatenation, so any separator must already be
        // part of the base path or the resource string.
        Glide.with(sApplicationContext)
                .load(sConfigFilePath + res.getString(R.string.cb_image_background_dialog))
                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Holds only the start URL; cancellation screens receive no msisdn, carrier or user ids.
     */
    @NonNull
    private static Bundle getCancellationBundle(String cancellationUrl) {
        final Bundle bundle = new Bundle();
        bundle.putString("INITIAL_URL_INTENT_EXTRA", cancellationUrl);
        return bundle;
    }

    /**
     * Besides building the bundle, this records msisdn and country in the static fields, so every
     * flow that uses it changes later getFormattedMsisdn and getCountry results. The boxed msisdn
     * is unboxed on the first assignment, so a null value throws NullPointerException.
     */
    private static Bundle getGenericBundle(Long msisdn, int carrierId, String countryCode, String kiwiSku) {

        sMsisdn = msisdn;
        sCountry = countryCode;

        final Bundle bundle = new Bundle();
        bundle.putLong("KEY_EXTRA_MSISDN", msisdn);
        // The carrier id goes under KEY_EXTRA_NAME as an int, not under the KEY_EXTRA_CARRIER long
        // used by launchGiftCardKiwiAccountFlow.
        bundle.putInt("KEY_EXTRA_NAME", carrierId);
        bundle.putString("EXTRA_COUNTRY_CODE", countryCode);
        // Restoration and login flows pass an empty SKU here.
        bundle.putString("EXTRA_SKU", kiwiSku);
        return bundle;
    }
}
