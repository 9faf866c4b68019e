/*
 * Exposes the carrier-billing SDK to JavaScript as the React Native module RNKiwi. Subscription,
 * restoration, cancellation and redeem calls store their promise in mPendingPromise and launch an
 * SDK flow; the outcome arrives later as a broadcast, which SubscriptionBroadcastReceiver passes
 * to notifySubscriptionResult, and that method resolves and clears the promise. getCarriers and
 * getCountries answer at once when the config file is current, and otherwise park their promise
 * until ConfigUpdateBroadcastReceiver replays the call. Both receivers are registered in the
 * constructor and on host resume, and unregistered on host destroy.
 */
package io.privatia.kiwi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.drabeza.carrierbilling.CarrierBillingSDK;
import com.drabeza.carrierbilling.business.callback.ResultCallback;
import com.drabeza.carrierbilling.business.callback.SubscriptionState;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.business.model.Country;
import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.business.model.LoginResultStatus;
import com.drabeza.carrierbilling.business.model.MsisdnData;
import com.drabeza.carrierbilling.util.ConfigHelper;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.Feedback;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.SendPincodeStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RNKiwiModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Name JavaScript uses to reach the module through getName; also the log tag.
     */
    private static final String MODULE_NAME = "RNKiwi";

    /**
     * Receives subscription flow results and resolves mPendingPromise through
     * notifySubscriptionResult.
     */
    private final SubscriptionBroadcastReceiver mSubscriptionReceiver;
    /**
     * Receives config-file update broadcasts and replays any deferred carrier or country request.
     */
    private final ConfigUpdateBroadcastReceiver mConfigUpdateReceiver;
    /**
     * Set from the SDK in the constructor; feedback and analytics calls go through it.
     */
    private KiwiSDK mKiwiSDK;
    private final String mConfigUrl;

    /**
     * Single slot shared by every subscription-related call. Each such call overwrites it, and
     * notifySubscriptionResult clears it after resolving, so only the most recent caller gets an
     * answer.
     */
    private Promise mPendingPromise;
    /**
     * Each of these holds one promise parked while the config file is not current; a second early
     * call replaces the first.
     */
    private Promise mPendingCountriesPromise;
    private Promise mPendingCarriersPromise;

    /**
     * Receivers are registered before the SDK calls that follow, so a config-update broadcast sent
     * during or after updateConfigurationFile finds a listener. The SDK is started with the device
     * language and given the config URL, and the stored account is refreshed. A failure in any SDK
     * step is only logged, and mKiwiSDK stays unset if the failure happens before getKiwiSDK runs.
     */
    public RNKiwiModule(ReactApplicationContext reactContext, String configUrl) {
        super(reactContext);
        mConfigUrl = configUrl;
        mSubscriptionReceiver = new SubscriptionBroadcastReceiver();
        mConfigUpdateReceiver = new ConfigUpdateBroadcastReceiver();
        registerReceiver();
        try {
            CarrierBillingSDK.initialize(getReactApplicationContext(), Locale.getDefault().getLanguage());
            CarrierBillingSDK.updateConfigurationFile(mConfigUrl);
            CarrierBillingSDK.fetchKiwiAccount(new ResultCallback<KiwiAccount, Void>() {
                @Override
                public void onSuccess(@Nullable KiwiAccount result) {
                    Log.d(MODULE_NAME, "Kiwi account updated");
                }

                @Override
                public void onError(@Nullable Void result) {
                    // This error is expected when no account is stored yet, so it is only logged.
                    Log.w(MODULE_NAME, "Error fetching Kiwi account, user may not be logged in");
                }
            });
            mKiwiSDK = CarrierBillingSDK.getKiwiSDK();
        } catch (Exception e) {
            Log.e(MODULE_NAME, e.getMessage(), e);
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Re-registers the receivers that onHostDestroy unregistered; the isRegistered flags turn this
     * into a no-op when they are already registered.
     */
    @Override
    public void onHostResume() {
        registerReceiver();
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        unregisterReceiver();
    }

    /**
     * Adds the lifecycle listener, without which onHostResume and onHostDestroy are never
     * delivered to this module.
     */
    @Override
    public void initialize() {
        this.getReactApplicationContext().addLifecycleEventListener(this);
    }

    /**
     * Resolves with the active carriers formatted by KiwiUtils when the config is current;
     * otherwise stores the promise for ConfigUpdateBroadcastReceiver to retry.
     */
    @ReactMethod
    public void getCarriers(Promise promise) {
        if (CarrierBillingSDK.isConfigFileUpdated()) {
            ArrayList<Carrier> carrierList = ConfigHelper.getActiveCarriers();
            WritableArray response = KiwiUtils.formatCarriers(carrierList);
            promise.resolve(response);
        } else {
            mPendingCarriersPromise = promise;
        }
    }

    /**
     * Derives the country list from active carriers rather than from all configured countries, so
     * a country appears only if at least one active carrier with a known country code belongs to
     * it.
     */
    @ReactMethod
    public void getCountries(final Promise promise) {
        if (CarrierBillingSDK.isConfigFileUpdated()) {
            ReactContext reactContext = getReactApplicationContext();
            Configuration configuration = reactContext.getResources().getConfiguration();
            // The country part of this locale, e.g. "US", decides which entry is flagged current.
            Locale locale = configuration.locale;
            // A HashSet drops countries repeated across several carriers, as judged by Country's
            // equals.
            Set<Country> countrySet = new HashSet<>();
            ArrayList<Carrier> carrierList = ConfigHelper.getActiveCarriers();
            for (Carrier carrier : carrierList) {
                Country country = ConfigHelper.getCountryByCode(carrier.getCountryCode());
                if (country != null) {
                    countrySet.add(country);
                }
            }
            WritableArray response = KiwiUtils.formatCountries(
                    new ArrayList<>(countrySet),
                    locale.getCountry()
            );
            promise.resolve(response);
        } else {
            mPendingCountriesPromise = promise;
        }
    }

    /**
     * Resolves with the selected country code, the detected phone number and, when known, the
     * carrier ID. An SDK error callback and a thrown exception both reject with
     * MSISDN_DETECTION_FAILED.
     */
    @ReactMethod
    public void detectMsisdn(final String selectedCountryCode, final Promise promise) {
        try {
            CarrierBillingSDK.detectMsisdn(selectedCountryCode, new ResultCallback<MsisdnData, Void>() {
                @Override
                public void onSuccess(@Nullable MsisdnData msisdnData) {
                    super.onSuccess(msisdnData);
                    WritableMap map = Arguments.createMap();
                    map.putString("countryCode", selectedCountryCode);
                    if (msisdnData.getCarrierId() != null) {
                        // Bridge numbers are doubles, so the carrier ID is sent with putDouble;
                        // the key is left out when the ID is null.
                        map.putDouble("carrierId", msisdnData.getCarrierId().longValue());
                    }
                    map.putString("phoneNumber", msisdnData.getMsisdn().toString());
                    promise.resolve(map);
                }

                @Override
                public void onError(@Nullable Void errorResult) {
                    super.onError(errorResult);
                    promise.reject("MSISDN_DETECTION_FAILED", "Failed to detect phone number");
                }
            });
        } catch (Exception e) {
            promise.reject("MSISDN_DETECTION_FAILED", e.getMessage());
        }
    }

    /**
     * A whitelisted phone resolves subscribed true at once, without launching the flow. Otherwise
     * the phone is parsed as a long, so a number containing + or spaces throws
     * NumberFormatException and resolves subscribed false. A flow that does launch is answered
     * later through SubscriptionBroadcastReceiver.
     */
    @ReactMethod
    public void subscribe(Integer carrierId, String phone, Promise promise) {
        mPendingPromise = promise;
        if (KiwiUtils.phoneIsWhitelisted(phone)) {
            notifySubscriptionResult(true);
            return;
        }
        try {
            CarrierBillingSDK.launchSubscriptionFlow(Long.parseLong(phone), carrierId);
        } catch (Exception e) {
            Log.e(MODULE_NAME, e.getMessage(), e);
            notifySubscriptionResult(false);
        }
    }

    /**
     * Follows the same whitelist and parsing rules as subscribe, but launches the restoration
     * flow.
     */
    @ReactMethod
    public void restoreSubscription(Integer carrierId, String phone, Promise promise) {
        mPendingPromise = promise;
        if (KiwiUtils.phoneIsWhitelisted(phone)) {
            notifySubscriptionResult(true);
            return;
        }
        try {
            CarrierBillingSDK.launchRestorationFlow(Long.parseLong(phone), carrierId);
        } catch (Exception e) {
            Log.e(MODULE_NAME, e.getMessage(), e);
            notifySubscriptionResult(false);
        }
    }

    /**
     * Takes no phone, so there is no whitelist check; only a failure to launch resolves right
     * away, with subscribed false.
     */
    @ReactMethod
    public void redeemCode(Promise promise) {
        mPendingPromise = promise;
        try {
            CarrierBillingSDK.launchGiftCardFlow();
        } catch (Exception e) {
            Log.e(MODULE_NAME, e.getMessage(), e);
            notifySubscriptionResult(false);
        }
    }

    /**
     * Parses the phone and launches the SDK's code-redeem flow; there is no whitelist check here,
     * so every phone goes through the SDK.
     */
    @ReactMethod
    public void redeemGiftCard(Integer carrierId, String phone, Promise promise) {
        mPendingPromise = promise;
        try {
            CarrierBillingSDK.launchCodeRedeemFlow(Long.parseLong(phone), carrierId);
        } catch (Exception e) {
            Log.e(MODULE_NAME, e.getMessage(), e);
            notifySubscriptionResult(false);
        }
    }

    /**
     * The subscribed flag reports the state after the call. A whitelisted phone resolves false, as
     * if cancelled, and a failure to launch resolves true because the subscription is left as it
     * was.
     */
    @ReactMethod
    public void unsubscribe(Integer carrierId, String phone, Promise promise) {
        mPendingPromise = promise;
        if (KiwiUtils.phoneIsWhitelisted(phone)) {
            notifySubscriptionResult(false);
            return;
        }
        try {
            CarrierBillingSDK.launchCancellationFlow(Long.parseLong(phone), carrierId);
        } catch (Exception e) {
            Log.e(MODULE_NAME, e.getMessage(), e);
            notifySubscriptionResult(true);
        }
    }

    /**
     * On success, resolves with the status id. On error, rejects with the status id as the code
     * and its name as the message. A msisdn that does not parse as a long rejects with the
     * exception.
     */
    @ReactMethod
    public void sendPincode(Integer carrierId, String msisdn, final Promise promise) {
        try {
            CarrierBillingSDK.sendLoginAccountPincode(Long.parseLong(msisdn), carrierId, new ResultCallback<SendPincodeStatus, SendPincodeStatus>() {
                @Override
                public void onSuccess(@Nullable SendPincodeStatus successResult) {
                    promise.resolve(successResult.getId());
                }

                @Override
                public void onError(@Nullable SendPincodeStatus errorResult) {
                    promise.reject(errorResult.getId().toString(), errorResult.name());
                }

                @Override
                public void onComplete() {
                    Log.d(MODULE_NAME, "SendLoginAccountPincode onComplete()");
                }
            });
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * On success, the returned account's subscriptions decide the result through
     * findAndNotifyActiveSubscription, which moves this promise into mPendingPromise. On error,
     * rejects with the LoginResultStatus name as both code and message.
     */
    @ReactMethod
    public void loginWithPincode(Integer carrierId, String msisdn, String pincode, final Promise promise) {
        try {
            CarrierBillingSDK.loginAccountWithPincode(Long.parseLong(msisdn), carrierId, pincode, new ResultCallback<KiwiAccount, LoginResultStatus>() {
                @Override
                public void onSuccess(KiwiAccount successResult) {
                    findAndNotifyActiveSubscription(successResult.getSubscriptions(), promise);
                }

                @Override
                public void onError(@Nullable LoginResultStatus errorResult) {
                    promise.reject(errorResult.name(), errorResult.name());
                }

                @Override
                public void onComplete() {
                    Log.d(MODULE_NAME, "loginAccountWithPincode onComplete()");
                }
            });
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * A missing local account is turned into an exception so it shares the catch path, which
     * resolves subscribed false instead of rejecting.
     */
    @ReactMethod
    public void isSubscribed(Integer carrierId, Promise promise) {
        mPendingPromise = promise;
        try {
            KiwiAccount kiwiAccount = CarrierBillingSDK.getLocalKiwiAccount();
            if (kiwiAccount == null) {
                throw new Exception("Kiwi account not found, user may not be logged in");
            }
            Set<Subscription> subscriptions = kiwiAccount.getSubscriptions();
            findAndNotifyActiveSubscription(subscriptions, promise);
        } catch (Exception e) {
            Log.e(MODULE_NAME, e.getMessage(), e);
            notifySubscriptionResult(false);
        }
    }

    /**
     * Hands the feedback to the SDK with needResponse off and resolves null right away, so the
     * promise says nothing about whether tracking succeeded.
     */
    @ReactMethod
    public void submitFeedback(String email, Integer like, Integer recommend, String comment, Promise promise) {
        mKiwiSDK
            .feedback()
            .track(new Feedback()
                .withEmail(email)
                .withLike(like)
                .withRecommend(recommend)
                .withComment(comment)
                .withNeedResponse(false));
        promise.resolve(null);
    }

    /**
     * The payload is flattened to strings by formatTrackPayload, where unsupported value types are
     * dropped rather than failing the call.
     */
    @ReactMethod
    public void trackEvent(String event, @Nullable ReadableMap payload, Promise promise) {
        Map<String, String> payloadMap = KiwiUtils.formatTrackPayload(payload);
        mKiwiSDK.analytics().trackEvent(event, payloadMap);
        promise.resolve(null);
    }

    /**
     * Starts a timed event in the SDK analytics with the flattened payload and resolves
     * immediately.
     */
    @ReactMethod
    public void startTimedEvent(String event, @Nullable ReadableMap payload, Promise promise) {
        Map<String, String> payloadMap = KiwiUtils.formatTrackPayload(payload);
        mKiwiSDK.analytics().startTrackTimeEvent(event, payloadMap);
        promise.resolve(null);
    }

    @ReactMethod
    public void stopTimedEvent(String event, @Nullable ReadableMap payload, Promise promise) {
        Map<String, String> payloadMap = KiwiUtils.formatTrackPayload(payload);
        mKiwiSDK.analytics().trackEvent(event, payloadMap);
        promise.resolve(null);
    }

    /**
     * Helper methods
     */

    private class SubscriptionBroadcastReceiver extends BroadcastReceiver {
        /**
         * The expected action is the app package name followed by this suffix; registerReceiver
         * builds the same string for the filter.
         */
        public static final String SUBSCRIPTION_ACTION_SUFFIX = ".drabeza.carrierbillingsdk.SUBSCRIPTION_ACTION";
        /**
         * Checked by registerReceiver and unregisterReceiver so the receiver is neither registered
         * twice nor unregistered while not registered.
         */
        private boolean isRegistered = false;

        public void setRegistered(boolean isRegistered) {
            this.isRegistered = isRegistered;
        }

        public boolean isRegistered() {
            return isRegistered;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the full action again; intents with any other action are ignored.
            if (intent.getAction().equals(context.getPackageName() + SUBSCRIPTION_ACTION_SUFFIX)) {
                // getSerializableExtra gives null when the extra is absent, in which case only the
                // subscribed flag is reported.
                SubscriptionState subscriptionState = (SubscriptionState) intent.getSerializableExtra("EXTRA_SUBSCRIPTION_STATE");
                Subscription subscription = (Subscription) intent.getSerializableExtra("EXTRA_SUBSCRIPTION");
                // Subscribed is true only for the OK state; any other state, or a missing state
                // extra, resolves false.
                notifySubscriptionResult(SubscriptionState.OK.equals(subscriptionState), subscription);
            }
        }
    }

    private class ConfigUpdateBroadcastReceiver extends BroadcastReceiver {
        private boolean isRegistered = false;

        public void setRegistered(boolean isRegistered) {
            this.isRegistered = isRegistered;
        }

        public boolean isRegistered() {
            return isRegistered;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The RESULT extra only chooses the log message; deferred requests are replayed either
            // way.
            if (intent.getBooleanExtra("com.drabeza.carrierbilling.receiver.ConfigFileUpdateHelper.RESULT", false)) {
                Log.d(MODULE_NAME, "Configuration file updated");
            } else {
                Log.d(MODULE_NAME, "Configuration file NOT updated");
            }
            // The field is cleared before the replay so that, if the config is still not current,
            // getCountries can park the same promise again for the next broadcast.
            if (mPendingCountriesPromise != null) {
                Promise pending = mPendingCountriesPromise;
                mPendingCountriesPromise = null;
                getCountries(pending);
            }
            if (mPendingCarriersPromise != null) {
                Promise pending = mPendingCarriersPromise;
                mPendingCarriersPromise = null;
                getCarriers(pending);
            }
        }
    }

    /**
     * Called from the constructor and onHostResume; each receiver is registered only while its
     * flag says it is not.
     */
    private void registerReceiver() {
        if (!mSubscriptionReceiver.isRegistered()) {
            IntentFilter filter = new IntentFilter();
            // The filter action is the package name plus the suffix, the same string that
            // onReceive checks.
            filter.addAction(this.getReactApplicationContext().getPackageName() + SubscriptionBroadcastReceiver.SUBSCRIPTION_ACTION_SUFFIX);
            registerAppReceiver(mSubscriptionReceiver, filter);
            mSubscriptionReceiver.setRegistered(true);
        }
        if (!mConfigUpdateReceiver.isRegistered()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(this.getReactApplicationContext().getPackageName() + ".drabeza.carrierbilling.receiver.ConfigFileUpdateHelper.UPDATED");
            registerAppReceiver(mConfigUpdateReceiver, filter);
            mConfigUpdateReceiver.setRegistered(true);
        }
    }

    /**
     * From Android 13 (TIRAMISU) an export flag is passed, and RECEIVER_NOT_EXPORTED stops other
     * apps' broadcasts from reaching these receivers; older versions use the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getReactApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getReactApplicationContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters only receivers flagged as registered, because unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private void unregisterReceiver() {
        if (mSubscriptionReceiver.isRegistered()) {
            getReactApplicationContext().unregisterReceiver(mSubscriptionReceiver);
            mSubscriptionReceiver.setRegistered(false);
        }
        if (mConfigUpdateReceiver.isRegistered()) {
            getReactApplicationContext().unregisterReceiver(mConfigUpdateReceiver);
            mConfigUpdateReceiver.setRegistered(false);
        }
    }

    /**
     * Stores the given promise as the pending one, then reports whether any subscription is
     * ACTIVE, passing that subscription on so its dates are included.
     */
    private void findAndNotifyActiveSubscription(Set<Subscription> subscriptions, Promise promise) {
        mPendingPromise = promise;
        Subscription activeSubscription = KiwiUtils.getActiveSubscription(subscriptions);
        notifySubscriptionResult(activeSubscription != null, activeSubscription);
    }

    private void notifySubscriptionResult(boolean subscribed) {
        notifySubscriptionResult(subscribed, null);
    }

    /**
     * Resolves mPendingPromise with a map holding subscribed and, when a subscription is given,
     * its trial length and timestamps, then clears it. With no pending promise, a warning is
     * logged and the result is dropped.
     */
    private void notifySubscriptionResult(boolean subscribed, Subscription subscription) {
        if (mPendingPromise == null) {
            Log.w(MODULE_NAME, "No subscription pending promise.");
            return;
        }
        WritableMap result = Arguments.createMap();
        result.putBoolean("subscribed", subscribed);
        if (subscription != null) {
            result.putInt("trialDurationInDays", subscription.getTrialDurationInDays());
            Long activatedAt = subscription.getActivatedAt();
            Long expiresAt = subscription.getExpiresAt();
            Long lastRenewAt = subscription.getLastRenewAt();
            if (activatedAt != null) {
                // Each timestamp is multiplied by 1000 and sent as a decimal string, because
                // WritableMap has no long setter; e.g. 1600000000 becomes "1600000000000".
                result.putString("activatedAt", Long.toString(activatedAt * 1000));
            }
            if (expiresAt != null) {
                result.putString("expiresAt", Long.toString(expiresAt * 1000));
            }
            if (lastRenewAt != null) {
                result.putString("lastRenewAt", Long.toString(lastRenewAt * 1000));
            }
        }
        mPendingPromise.resolve(result);
        mPendingPromise = null;
    }
}
