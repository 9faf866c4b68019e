/*
 * Wraps a single statically held SDK instance and its purchase, phone-provider and Google Play
 * helpers behind static methods that turn SDK listeners and futures into the app's own
 * ResultCallback, RestoreSubscriptionCallback and CheckSubscriptionCallback types. initKiwiSdk
 * must run first, because every other method reads the static fields it sets; the Google Play
 * methods also need initializeGooglePlay to have run. Carrier-billing calls build a request from
 * the locally stored install and user ids, then forward listener results to the caller's callback.
 * MSISDN detection walks a copied carrier list recursively until one carrier yields a number.
 * Blocking work such as pincode sending, logout and waiting for Google Play restores is queued on
 * one shared single-thread executor, so those tasks run one after another in submission order.
 */
package com.drabeza.carrierbilling.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.drabeza.carrierbilling.business.callback.CheckSubscriptionCallback;
import com.drabeza.carrierbilling.business.callback.RestoreSubscriptionCallback;
import com.drabeza.carrierbilling.business.callback.ResultCallback;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.business.model.LoginResultStatus;
import com.drabeza.carrierbilling.business.model.MsisdnData;
import com.drabeza.carrierbilling.util.BroadcastUtil;
import com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.impl.KiwiPurchaseGiftCardImpl;
import com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model.GiftCardCallback;
import com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model.GiftCardCreateSubscriptionResponse;
import com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model.GiftCardCreateSubscriptionStatus;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.KiwiSDKBuilder;
import com.drabeza.kiwi.sdk.api.model.DiscoverGeolocationListener;
import com.drabeza.kiwi.sdk.api.model.Geolocation;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionPlatform;
import com.drabeza.kiwi.sdk.api.model.SubscriptionStatus;
import com.drabeza.kiwi.sdk.api.model.SyncSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountProfileListener;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountResponse;
import com.drabeza.kiwi.sdk.api.model.auth.LogoutResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.SignInResponse;
import com.drabeza.kiwi.sdk.api.model.auth.SignUpResponse;
import com.drabeza.kiwi.sdk.api.model.auth.SignUpResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.MsisdnPinAuthenticationSignInListener;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.MsisdnPinAuthenticationSignUpListener;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.SendPincodeResponse;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.SendPincodeStatus;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.KiwiPurchaseGooglePlay;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.impl.KiwiPurchaseGooglePlayImpl;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.FetchGooglePlayPurchasesListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlayRestoreSubscriptionCallback;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlaySubscriptionFlowFinishedListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.SubscriptionResult;
import com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model.Purchase;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.KiwiPhoneProvider;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.KiwiPurchaseSbs;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.impl.KiwiPhoneProviderImpl;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.impl.KiwiPurchaseSbsImpl;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.impl.NullKiwiPurchaseSbsImpl;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.AuthenticatedCarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.BaseSubscribeRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.CarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.DetectCarrierResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.PhoneNumberRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.PhoneNumberResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.ResponseStatus;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.RestoreSubscriptionRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.RestoreSubscriptionResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.SubscribeRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.SubscribeResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static com.drabeza.carrierbilling.util.LogUtils.LOGE;
import static com.drabeza.carrierbilling.util.LogUtils.LOGI;

/**
 * All state is static, so one configuration is shared by every caller in the process; none of the
 * fields are guarded by locks, so initialization is expected to finish before other methods are
 * called from other threads.
 */
public class KiwiRequestManager {

    private static final String TAG = "KiwiRequestManager";
    /**
     * Request code handed to the Google Play purchase flow; the same code reaches
     * handleGooglePlayActivityResult when the host activity forwards its activity result.
     */
    private static final int GOOGLE_REQUEST_CODE = 1001;
    /**
     * Null until initKiwiSdk runs; nearly every method dereferences it directly, so calling them
     * earlier throws NullPointerException.
     */
    private static KiwiSDK sKiwiSdk;
    private static KiwiPurchaseSbs sKiwiPurchaseSbs;
    /**
     * Set only by initializeGooglePlay; the Google Play methods below use it without a null check.
     */
    private static KiwiPurchaseGooglePlay sKiwiPurchaseGooglePlay;
    private static KiwiPhoneProvider sKiwiPhoneProvider;
    /**
     * One worker thread shared by sendLoginAccountPincode, logoutAccount and the restore wait in
     * restoreGooglePlaySubscriptions, so a long blocking task (up to 30 seconds for logout) delays
     * the ones queued behind it.
     */
    private static ExecutorService asyncExecutor = Executors.newSingleThreadExecutor();
    /**
     * Only ever set to true, so a second initializeGooglePlay call, even with a different key or
     * activity, is ignored for the life of the process.
     */
    private static boolean IS_GOOGLE_PLAY_INITIALIZED;

    /**
     * Rebuilds the SDK when none exists or the previous build did not initialize successfully,
     * otherwise does nothing, so repeated calls are cheap. The carrier-billing and phone-provider
     * helpers are recreated together with the SDK so they always point at the current instance. If
     * the carrier-billing helper comes back as the null implementation it throws
     * IllegalStateException; the static fields have already been reassigned by then.
     */
    public static void initKiwiSdk(@NonNull Context context) {
        if (sKiwiSdk == null || !sKiwiSdk.initializedSuccessfuly()) {
            sKiwiSdk = KiwiSDKBuilder.create().withContext(context).build();
            sKiwiPurchaseSbs = KiwiPurchaseSbsImpl.getInstance(context, sKiwiSdk);
            sKiwiPhoneProvider = KiwiPhoneProviderImpl.getInstance(context, sKiwiSdk);
            if (sKiwiPurchaseSbs instanceof NullKiwiPurchaseSbsImpl) {
                throw new IllegalStateException("NullKiwiPurchaseSbsImpl instance");
            }
        }
    }

    /**
     * Must run after initKiwiSdk, since it passes sKiwiSdk into the Google Play helper. The helper
     * is obtained with the application context while the activity itself is handed to
     * initializeSDK.
     */
    public static void initializeGooglePlay(String publicKey, @NonNull Activity activity) {
        if (!IS_GOOGLE_PLAY_INITIALIZED) {
            sKiwiPurchaseGooglePlay = KiwiPurchaseGooglePlayImpl.getInstance(activity.getApplicationContext(), sKiwiSdk);
            sKiwiPurchaseGooglePlay.initializeSDK(publicKey, activity);
            IS_GOOGLE_PLAY_INITIALIZED = true;
        }
    }

    /**
     * Returns the shared SDK, or null before initKiwiSdk has run.
     */
    public static KiwiSDK getKiwiSdk() {
        return sKiwiSdk;
    }

    /**
     * Redeems a gift card code and reports either the converted subscription or a status. A
     * success response without a subscription is routed through onError, and a missing response or
     * no network both map to ERROR_UNKNOWN, so the callback always gets a non-null status on
     * failure.
     */
    public static void redeemGiftCard(Context context, String code, final ResultCallback<Subscription, GiftCardCreateSubscriptionStatus> callback) {
        KiwiPurchaseGiftCardImpl.getInstance(context, sKiwiSdk).redeemGiftCard(code, new GiftCardCallback() {

            @Override
            public void onSuccess(GiftCardCreateSubscriptionResponse response) {
                if (response != null && response.getSubscription() != null) {
                    callback.onSuccess(BroadcastUtil.getSubscriptionFrom(response.getSubscription()));
                } else {
                    // Reuses the error path so a null response or a response lacking a
                    // subscription gets the same status mapping as a real error.
                    onError(response);
                }
            }

            @Override
            public void onError(GiftCardCreateSubscriptionResponse response) {
                    callback.onError(response != null ? response.getStatus() : GiftCardCreateSubscriptionStatus.ERROR_UNKNOWN);
            }

            @Override
            public void onNetworkUnavailable() {
                callback.onError(GiftCardCreateSubscriptionStatus.ERROR_UNKNOWN);
            }
        });
    }

    /**
     * Asks carrier billing to send a pincode for restoring a subscription on the given number and
     * carrier. The raw ResponseStatus is passed through on success and error; network loss and
     * failures reading local user data both report onError(null). The callback may be null, in
     * which case results are dropped.
     */
    public static void requestRestorePinCode(long msisdn, long carrierId, final ResultCallback callback) {
        try {
            // Each get() blocks the calling thread until the SDK's local user information is
            // available; the information is fetched twice, once for the install id and once for
            // the user id.
            SubscribeRequest subscribeRequest = new SubscribeRequest
                    (BaseSubscribeRequest.SubscribeMethod.RESTORE)
                    .withAppInstallId(KiwiRequestManager.getKiwiSdk().user().retrieveLocalInformation().get().getAppInstallId())
                    .withUserId(KiwiRequestManager.getKiwiSdk().user().retrieveLocalInformation().get().getUserId())
                    .withCarrierId(carrierId).withMsisdn(msisdn);
            sKiwiPurchaseSbs.requestPincode(subscribeRequest, new CarrierBillingOperationCallbackListener<ResponseStatus>() {

                @Override
                public void onSuccess(ResponseStatus responseStatus) {
                    if (callback != null) {
                        callback.onSuccess(responseStatus);
                    }
                }

                @Override
                public void onError(ResponseStatus responseStatus) {
                    if (callback != null) {
                        callback.onError(responseStatus);
                    }
                }

                @Override
                public void onNetworkUnavailable() {
                    if (callback != null) {
                        callback.onError(null);
                    }
                }
            });
        } catch (InterruptedException | ExecutionException e) {
            // Reached when reading the local install or user id fails, before any request is sent.
            if (callback != null) {
                callback.onError(null);
            }
        }
    }

    /**
     * Restores a carrier-billing subscription with pincode authentication, where the callback also
     * receives timeout and missing SMS permission events in addition to success and error. The
     * request is built the same way as in requestRestorePinCode, with the same blocking reads of
     * local user information.
     */
    public static void restoreSubscriptionWithPincode(long msisdn, long carrierId, final RestoreSubscriptionCallback callback) {
        try {
            RestoreSubscriptionRequest restoreSubscriptionRequest =
                    new RestoreSubscriptionRequest(BaseSubscribeRequest.SubscribeMethod.RESTORE)
                            .withAppInstallId(KiwiRequestManager.getKiwiSdk().user().retrieveLocalInformation().get().getAppInstallId())
                            .withUserId(KiwiRequestManager.getKiwiSdk().user().retrieveLocalInformation().get().getUserId())
                            .withCarrierId(carrierId).withMsisdn(msisdn);

            sKiwiPurchaseSbs.restoreSubscriptionWithAuthentication(restoreSubscriptionRequest, msisdn,
                    20, new AuthenticatedCarrierBillingOperationCallbackListener<RestoreSubscriptionResponse>() {
                        @Override
                        public void onTimeout() {
                            Log.e("CarrierBillingSDK", "Timeout");
                            if (callback != null) {
                                callback.onTimeout();
                            }
                        }

                        @Override
                        public void onMissingReceiveSMSPermission() {
                            Log.e("CarrierBillingSDK", "Missing SMS Permission");
                            if (callback != null) {
                                callback.onMissingReceiveSMSPermission();
                            }
                        }

                        @Override
                        public void onSuccess(RestoreSubscriptionResponse subscribeResponse) {
                            // Asks the SDK to refresh its subscription list after a restore so
                            // later calls to getLocalSubscriptions can see it; no listener is
                            // passed, so the callback below runs without waiting for that refresh.
                            sKiwiSdk.subscription().fetchSubscriptions(null);
                            if (callback != null) {
                                callback.onSuccess(subscribeResponse);
                            }
                        }

                        @Override
                        public void onError(RestoreSubscriptionResponse response) {
                            if (callback != null) {
                                callback.onError(response);
                            }
                        }

                        @Override
                        public void onNetworkUnavailable() {
                            // Network loss is reported as an error with a null response, the same
                            // as a local-data failure below.
                            if (callback != null) {
                                callback.onError(null);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            if (callback != null) {
                callback.onError(null);
            }
        }
    }

    /**
     * Submits the pincode the user received to finish a carrier-billing subscription for the given
     * number and carrier, using the RESTORE subscribe method. Success refreshes the SDK
     * subscription list and passes the SubscribeResponse through; errors pass the response or
     * null.
     */
    public static void authenticateWithPinCode(long msisdn, String pincode, long carrierId, final ResultCallback callback) {
        try {
            SubscribeRequest subscribeRequest = new SubscribeRequest
                    (BaseSubscribeRequest.SubscribeMethod.RESTORE)
                    .withAppInstallId(KiwiRequestManager.getKiwiSdk().user().retrieveLocalInformation().get().getAppInstallId())
                    .withUserId(KiwiRequestManager.getKiwiSdk().user().retrieveLocalInformation().get().getUserId())
                    .withCarrierId(carrierId).withMsisdn(msisdn);
            sKiwiPurchaseSbs.subscribeWithPincode(subscribeRequest, pincode,
                    new CarrierBillingOperationCallbackListener<SubscribeResponse>() {

                @Override
                public void onSuccess(SubscribeResponse subscribeResponse) {
                    // Same refresh as after a restore, so syncAndCheckUserSubscriptions can see
                    // the new subscription locally; it is started before the caller is told of
                    // success.
                    sKiwiSdk.subscription().fetchSubscriptions(null);
                    if (callback != null) {
                        callback.onSuccess(subscribeResponse);
                    }
                }

                @Override
                public void onError(SubscribeResponse subscribeResponse) {
                    if (callback != null) {
                        callback.onError(subscribeResponse);
                    }
                }

                @Override
                public void onNetworkUnavailable() {
                    if (callback != null) {
                        callback.onError(null);
                    }
                }
            });
        } catch (InterruptedException | ExecutionException e) {
            if (callback != null) {
                callback.onError(null);
            }
        }
    }


    /**
     * Decides whether the user is subscribed, optionally broadcasting the result. It looks only at
     * locally stored subscriptions to choose one, then syncs that one with the server and judges
     * the status returned by the sync. For example, with local subscriptions [sku x EXPIRED, sku y
     * ACTIVE] and SKU "y", the second is synced and the answer follows its refreshed status; with
     * SKU "z" nothing matches and the method reports false right away. Sync failures go only to
     * the callback as errors and send no broadcast.
     */
    public static void syncAndCheckUserSubscriptions(boolean sendBroadcast, final Context context, String subscriptionSku,
                                                     @Nullable final CheckSubscriptionCallback callback) {
        // Read from local storage only; no network call happens unless a matching subscription is
        // found.
        List<Subscription> localSubscriptions = sKiwiSdk.subscription().getLocalSubscriptions();

        if (!localSubscriptions.isEmpty()) {
            // first active or trial subscription matching the SKU (any SKU when none is given)
            Subscription localSubscription = null;
            for (Subscription subscription : localSubscriptions) {
                if ((TextUtils.isEmpty(subscriptionSku) || subscription.getSku().equals(subscriptionSku))
                    && (subscription.getSubscriptionStatus().equals(SubscriptionStatus.ACTIVE)
                        || subscription.getSubscriptionStatus().equals(SubscriptionStatus.TRIAL))) {

                    localSubscription = subscription;
                    break;
                }
            }

            if (localSubscription != null) {
                sKiwiSdk.subscription().syncSubscription(localSubscription, new SyncSubscriptionListener() {
                    @Override
                    public void onSuccess(Subscription subscription) {
                        // The status after the sync decides the answer, so a subscription that was
                        // ACTIVE locally but expired on the server is reported as not subscribed.
                        boolean isSubscribed = false;
                        if (subscription.getSubscriptionStatus().equals(SubscriptionStatus.ACTIVE)
                                || subscription.getSubscriptionStatus().equals(SubscriptionStatus.TRIAL)) {
                            isSubscribed = true;
                        }

                        if (sendBroadcast) {
                            BroadcastUtil.broadcastSubscriptionStatus(context, isSubscribed, subscription);
                        }

                        if (callback != null) {
                            callback.onSuccess(isSubscribed);
                        }
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        if (callback != null) {
                            callback.onError(TAG, "Error trying to sync the subscriptions - onNetworkUnavailable");
                        }
                    }

                    @Override
                    public void onError()  {
                        if (callback != null) {
                            callback.onError(TAG, "Error trying to sync the subscriptions");
                        }
                    }
                });

                // Prevents the fallback below from also reporting false once the sync has been
                // started; the real answer comes later through the listener.
                return;
            }
        }

        // Reached when there are no local subscriptions or none is ACTIVE or TRIAL for the
        // requested SKU; this path answers synchronously, before the method returns.
        if (sendBroadcast) {
            BroadcastUtil.broadcastSubscriptionStatus(context, false, null);
        }
        if (callback != null) {
            callback.onSuccess(false);
        }

    }

    /**
     * Session start and stop are forwarded to the SDK analytics for the given activity; like the
     * rest of the class they require initKiwiSdk to have run.
     */
    public static void startSession(Activity activity) {
        sKiwiSdk.analytics().startSession(activity);
    }

    public static void stopSession(Activity activity) {
        sKiwiSdk.analytics().stopSession(activity);
    }


    /**
     * Tracks an event with no properties.
     */
    public static void trackEvent(@NonNull String eventName) {
        sKiwiSdk.analytics().trackEvent(eventName, null);
    }

    public static void trackEvent(@NonNull String eventName, @Nullable HashMap<String, String> eventProperties) {
        sKiwiSdk.analytics().trackEvent(eventName, eventProperties);
    }


    /**
     * Resolves the current country through the SDK geolocation service. Success is reported only
     * when a location with a non-empty country code comes back; everything else, including a null
     * location, becomes onError(null). The user IP supplied by the listener is not used.
     */
    public static void detectCurrentCountryCode(@NonNull final ResultCallback<String, Void> callback) {
        sKiwiSdk.services().discoverCurrentCountry(new DiscoverGeolocationListener() {
            @Override
            public void onError() {
                callback.onError(null);
            }

            @Override
            public void onSuccess(Geolocation geo, String userIp) {
                if (geo != null && !TextUtils.isEmpty(geo.getCountryCode())) {
                    callback.onSuccess(geo.getCountryCode());

                } else {
                    callback.onError(null);
                }
            }
        });
    }

    /**
     * Looks up the carrier that owns a phone number. Only a SUCCESS status with a non-null,
     * positive carrier id counts; for example an id of 0 goes through onError(null), so the caller
     * never receives a carrier id below 1.
     */
    private static void detectCarrier(@NonNull Long msisdn, @NonNull final ResultCallback<Long, Void> callback) {
        sKiwiPhoneProvider.detectCarrier(msisdn, new CarrierBillingOperationCallbackListener<DetectCarrierResponse>() {

            @Override
            public void onSuccess(DetectCarrierResponse detectCarrierResponse) {
                // Checks status first so the carrier id of a failed response is never used.
                if (DetectCarrierResponse.Status.SUCCESS.equals(detectCarrierResponse.getStatus())
                        && detectCarrierResponse.getCarrierId() != null
                        && detectCarrierResponse.getCarrierId() > 0) {
                    callback.onSuccess(detectCarrierResponse.getCarrierId());
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(DetectCarrierResponse detectCarrierResponse) {
                callback.onError(null);
            }

            @Override
            public void onNetworkUnavailable() {
                callback.onError(null);
            }
        });
    }

    /**
     * Entry point for phone number detection. The list is copied because detectCarrierMsisdn
     * removes carriers from it as it goes, so the caller's list stays unchanged.
     */
    public static void detectMsisdn(@NonNull List<Carrier> carriers, @NonNull ResultCallback<MsisdnData, Void> callback) {
        detectCarrierMsisdn(new ArrayList<>(carriers), callback);
    }

    /**
     * Tries carriers in list order, consuming one per step and recursing on the remainder. A
     * carrier with no MSISDN proxy endpoint is skipped at once; a request error, no network, or an
     * unsuccessful response moves to the next carrier; the first carrier that yields a number ends
     * the search. For example, with [A without endpoint, B whose request fails, C that answers], A
     * is skipped, B is tried, and C's number is reported. An empty list, or running out of
     * carriers, reports onError(null).
     */
    private static void detectCarrierMsisdn(@NonNull final List<Carrier> carriers, @NonNull final ResultCallback<MsisdnData, Void> callback) {
        if (carriers.isEmpty()) {
            callback.onError(null);
        } else {
            // Removing the head both picks the carrier to try and shortens the list the next
            // recursion sees, which is what guarantees the search ends.
            final Carrier carrier = carriers.remove(0);
            if (TextUtils.isEmpty(carrier.getMsisdnProxyEndpoint())) {
                detectCarrierMsisdn(carriers, callback);
            } else {
                // Requests the number from the carrier's proxy endpoint rather than from request
                // headers.
                PhoneNumberRequest request = new PhoneNumberRequest().withByHeader(false).withProxyEndpoint(carrier.getMsisdnProxyEndpoint());
                sKiwiPhoneProvider.getPhone(request, new CarrierBillingOperationCallbackListener<PhoneNumberResponse>() {

                    @Override
                    public void onSuccess(PhoneNumberResponse phoneNumberResponse) {
                        // The remaining list is passed along so an unusable response can continue
                        // the search with the next carrier.
                        onSuccessMsisdnDetection(phoneNumberResponse, carrier, carriers, callback);
                    }

                    @Override
                    public void onError(PhoneNumberResponse phoneNumberResponse) {
                        detectCarrierMsisdn(carriers, callback);
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        detectCarrierMsisdn(carriers, callback);
                    }
                });
            }
        }
    }

    /**
     * Turns a successful phone number response into MsisdnData, choosing how to attach a carrier
     * id from the carrier's detect method. A null method or any method other than MSISDN_PROXY and
     * KIWI reports the number alone. Once a number is found, no further carriers are tried, even
     * if carrier detection then fails.
     */
    private static void onSuccessMsisdnDetection(@NonNull PhoneNumberResponse phoneNumberResponse,
                                                 @NonNull final Carrier carrier,
                                                 @NonNull final List<Carrier> carriers,
                                                 @NonNull final ResultCallback<MsisdnData, Void> callback) {
        // A SUCCESS status without a number is treated like a failure and falls through to the
        // next carrier.
        if (PhoneNumberResponse.Status.SUCCESS.equals(phoneNumberResponse.getStatus())
                && phoneNumberResponse.getPhoneNumber() != null) {

            final Long msisdn = phoneNumberResponse.getPhoneNumber();

            if (carrier.getCarrierDetectMethod() == null) {
                respondMsisdnDetected(new MsisdnData(msisdn), callback);
            } else {
                switch (carrier.getCarrierDetectMethod()) {
                    // The carrier that answered the proxy request is taken to own the number, so
                    // its own id is attached.
                    case MSISDN_PROXY:
                        respondMsisdnDetected(new MsisdnData(msisdn, Long.valueOf(carrier.getCarrierId())), callback);
                        break;
                    // Asks the SDK to identify the carrier from the number; if that lookup fails,
                    // the number is still reported, just without a carrier id, so detection never
                    // fails at this stage.
                    case KIWI:
                        detectCarrier(msisdn, new ResultCallback<Long, Void>() {
                            @Override
                            public void onSuccess(@Nullable Long carrierId) {
                                respondMsisdnDetected(new MsisdnData(msisdn, carrierId), callback);
                            }

                            @Override
                            public void onError(@Nullable Void error) {
                                respondMsisdnDetected(new MsisdnData(msisdn), callback);
                            }
                        });
                        break;
                    default:
                        respondMsisdnDetected(new MsisdnData(msisdn), callback);
                        break;
                }
            }
        } else {
            // Continues with the next carrier in the list, which reports onError(null) when none
            // remain.
            detectCarrierMsisdn(carriers, callback);
        }

    }

    /**
     * Final success step for every detection path: records an analytics event, adding the carrier
     * id to its properties only when one is known (otherwise the properties are null), then hands
     * the data to the caller.
     */
    private static void respondMsisdnDetected(@NonNull MsisdnData msisdnData, @NonNull ResultCallback<MsisdnData, Void> callback) {
        HashMap<String, String> payload = null;
        if (msisdnData.getCarrierId() != null) {
            payload = new HashMap<>(1);
            payload.put("PAYLOAD_CARRIER_ID", msisdnData.getCarrierId().toString());
        }

        trackEvent("EVENT_MSISDN_DISCOVERED_KIWI", payload);
        callback.onSuccess(msisdnData);
    }



    /**
     * Sends a login pincode to the number for the given carrier. The SDK call returns a future, so
     * the work runs on the shared executor and blocks there, never on the caller's thread; the
     * callback is therefore called on the executor thread. Only SUCCESS is reported as success,
     * any other status goes to onError, and exceptions become UNKNOWN_ERROR.
     */
    public static void sendLoginAccountPincode(final long msisdn, final long carrierId, final ResultCallback<SendPincodeStatus, SendPincodeStatus> callback) {
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The carrier id is converted to the SDK's own Carrier type before sending.
                    SendPincodeResponse response = sKiwiSdk.authMsisdnPin()
                            .sendPincode(msisdn, com.drabeza.kiwi.sdk.util.Carrier.getById(carrierId)).get();

                    if (response.getSendPincodeStatus() == SendPincodeStatus.SUCCESS) {
                        callback.onSuccess(response.getSendPincodeStatus());
                    } else {
                        callback.onError(response.getSendPincodeStatus());
                    }
                } catch (InterruptedException e) {
                    LOGE(TAG, "Interrupted exception occurred while sending pincode.");
                    callback.onError(SendPincodeStatus.UNKNOWN_ERROR);
                } catch (ExecutionException e) {
                    LOGE(TAG, "Execution exception occurred while sending pincode.");
                    callback.onError(SendPincodeStatus.UNKNOWN_ERROR);
                }
            }
        });
    }

    /**
     * Creates an account for the number and then signs in with the same pincode. Both sign-up
     * outcomes go through one handler, because a response with "credential already exists" arrives
     * as an error yet should still lead to sign-in; for example, a returning user's sign-up fails
     * with that status and then signs in normally. Callback results come from the sign-in step or
     * from the mapped sign-up status.
     */
    public static void signUpSignInAccountWithPincode(final long msisdn, final long carrierId, @NonNull final String pincode,
                                                      @NonNull final ResultCallback<KiwiAccount, LoginResultStatus> callback) {

        final com.drabeza.kiwi.sdk.util.Carrier carrier = com.drabeza.kiwi.sdk.util.Carrier.getById(carrierId);
        sKiwiSdk.auth().signUpWithMsisdnAndPincode(msisdn, carrier, pincode, new MsisdnPinAuthenticationSignUpListener() {

            @Override
            public void onSuccess(SignUpResponse signUpResponse) {
                signInWithPincodeIfSignUpSuccessful(msisdn, carrier, pincode, callback, signUpResponse);
            }

            @Override
            public void onError(SignUpResponse signUpResponse) {
                signInWithPincodeIfSignUpSuccessful(msisdn, carrier, pincode, callback, signUpResponse);
            }

        });
    }


    /**
     * Continues to sign-in only when sign-up succeeded or the credential already existed. Any
     * other status is mapped with LoginResultStatus.fromEnum, and a null response becomes
     * UNKNOWN_ERROR. The carrier is passed to sign-in by id, which is looked up again there.
     */
    private static void signInWithPincodeIfSignUpSuccessful(final long msisdn, @NonNull final com.drabeza.kiwi.sdk.util.Carrier carrier,
                                                            @NonNull final String pincode,
                                                            @NonNull final ResultCallback<KiwiAccount, LoginResultStatus> callback,
                                                            @Nullable SignUpResponse signUpResponse) {
        LOGI(TAG, "SignUp response: " + signUpResponse);
        if (signUpResponse != null && (signUpResponse.getSignUpResultStatus() == SignUpResultStatus.SUCCESS ||
                signUpResponse.getSignUpResultStatus() == SignUpResultStatus.SERVER_ERROR_CREDENTIAL_ALREADY_EXISTS)) {
            signInAccountWithPincode(msisdn, carrier.getCarrierId(), pincode, callback);
        } else {
            callback.onError(signUpResponse != null ? LoginResultStatus.fromEnum(signUpResponse.getSignUpResultStatus()) : LoginResultStatus.UNKNOWN_ERROR);
        }
    }


    /**
     * Signs in with number, carrier and pincode. Success requires a response with an account
     * profile; before the caller is told, one analytics event is sent per SBS subscription on that
     * profile. A successful response with no profile is reported as UNKNOWN_ERROR.
     */
    public static void signInAccountWithPincode(final long msisdn, final long carrierId, @NonNull String pincode,
                                                @NonNull final ResultCallback<KiwiAccount, LoginResultStatus> callback) {
        final com.drabeza.kiwi.sdk.util.Carrier carrier = com.drabeza.kiwi.sdk.util.Carrier.getById(carrierId);
        sKiwiSdk.auth().signInWithMsisdnAndPincode(msisdn, carrier, pincode, new MsisdnPinAuthenticationSignInListener() {

            @Override
            public void onSuccess(SignInResponse signInResponse) {
                if (signInResponse != null && signInResponse.getAccountProfile() != null) {
                    LOGI(TAG, "Account found: " + signInResponse.getAccountProfile());
                    notifySbsSubscriptionsAfterSignIn(msisdn, signInResponse.getAccountProfile());
                    callback.onSuccess(new KiwiAccount(signInResponse.getAccountProfile()));
                } else {
                    callback.onError(LoginResultStatus.UNKNOWN_ERROR);
                }

            }

            @Override
            public void onError(SignInResponse signInResponse) {
                LOGE(TAG, "Error performing signIn: " + signInResponse);
                // Maps the SDK's sign-in status to the app's LoginResultStatus; a null response
                // becomes UNKNOWN_ERROR.
                callback.onError(signInResponse != null ? LoginResultStatus.fromEnum(signInResponse.getSignInResultStatus()) : LoginResultStatus.UNKNOWN_ERROR);
            }

        });
    }

    /**
     * Records one analytics event for each SBS-platform subscription on the profile, with account
     * UUID, number and the subscription's external transaction id. Nothing is sent when the
     * profile, its account info or its subscription list is missing, or when none of the
     * subscriptions is SBS.
     */
    private static void notifySbsSubscriptionsAfterSignIn(long msisdn, AccountProfile accountProfile) {
        if (accountProfile != null && accountProfile.getAccountInfo() != null && accountProfile.getSubscriptions() != null) {
            HashMap<String, String> payload;
            for (Subscription subscription : accountProfile.getSubscriptions()) {
                if (subscription.getSubscriptionPlatform() == SubscriptionPlatform.SBS) {
                    // A new map per subscription keeps each event's properties separate.
                    payload = new HashMap<>();
                    payload.put("PAYLOAD_ACCOUNT_UUID", accountProfile.getAccountInfo().getAccountUUID().toString());
                    payload.put("PAYLOAD_MSISDN", String.valueOf(msisdn));
                    payload.put("PAYLOAD_SBS_SUBSCRIPTION_ID", subscription.getExternalTransactionId());
                    trackEvent("EVENT_SUBSCRIPTION_ACCOUNT_SIGN_IN_SBS", payload);
                }
            }
        }
    }

    /**
     * Reads the locally stored account profile, blocking the calling thread for up to 10 seconds.
     * Returns null when no profile is stored or when the read fails, is interrupted or times out,
     * so callers must handle null.
     */
    public static KiwiAccount getLocalKiwiAccount() {
        AccountProfile accountProfile = null;
        try {
            accountProfile = KiwiRequestManager.getKiwiSdk().account()
                    .retrieveLocalAccountProfile().get(10, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            LOGE(TAG, "Error getting account", e);
        }
        return accountProfile != null ? new KiwiAccount(accountProfile) : null;
    }

    /**
     * Fetches the account profile from the SDK's remote source. Errors are logged and reported as
     * onError(null), so the SDK's failure details do not reach the caller.
     */
    public static void fetchKiwiAccount(@NonNull final ResultCallback<KiwiAccount, Void> callback) {
        KiwiRequestManager.getKiwiSdk().account().fetchAccountProfile(new FetchAccountProfileListener() {

            @Override
            public void onSuccess(AccountProfile accountProfile) {
                LOGI(TAG, "Account found: " + accountProfile);
                // The profile is wrapped without a null check, so any value the listener supplies
                // is passed through as an account.
                callback.onSuccess(new KiwiAccount(accountProfile));
            }

            @Override
            public void onError(FetchAccountResponse fetchAccountResponse) {
                LOGE(TAG, "Error fetching account: " + fetchAccountResponse);
                callback.onError(null);
            }

        });
    }

    /**
     * Logs out on the shared executor, blocking there for up to 30 seconds on the SDK's future.
     * SUCCESS and NOT_LOGGED_IN both count as success, since either way the user ends logged out;
     * any other status is an error. A null callback is allowed.
     */
    public static void logoutAccount(@Nullable final ResultCallback<LogoutResultStatus, LogoutResultStatus> callback) {
        asyncExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Default for the exception and timeout paths, so a failed or slow logout is
                // reported as an error with UNKNOWN_ERROR.
                LogoutResultStatus logoutResultStatus = LogoutResultStatus.UNKNOWN_ERROR;
                try {
                    Future<LogoutResultStatus> future = KiwiRequestManager.getKiwiSdk().auth().logout();
                    logoutResultStatus = future.get(30, TimeUnit.SECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    LOGE(TAG, "Logout interrupted", e);
                }

                if (callback != null) {
                    // A null status returned by the future falls to onError with null.
                    if (logoutResultStatus != null && (logoutResultStatus == LogoutResultStatus.SUCCESS ||
                            logoutResultStatus == LogoutResultStatus.NOT_LOGGED_IN)) {
                        callback.onSuccess(logoutResultStatus);
                    } else {
                        callback.onError(logoutResultStatus);
                    }
                }
            }
        });
    }


    /**
     * Starts the Google Play subscription purchase for a SKU. The context must be an Activity, or
     * the cast throws ClassCastException, and initializeGooglePlay must have run. The error flag
     * tells the two failure kinds apart: true when the purchase result is invalid, false for a
     * general error. Completion depends on the host activity passing its activity result to
     * handleGooglePlayActivityResult.
     */
    public static void launchGooglePlaySubscriptionFlow(String sku,
                                                        Context context,
                                                        final ResultCallback<SubscriptionResult, Boolean> callback) {

        sKiwiPurchaseGooglePlay.launchSubscriptionPurchaseFlow((Activity) context,
                sku, GOOGLE_REQUEST_CODE, null, new GooglePlaySubscriptionFlowFinishedListener() {

                    public void onSuccess(SubscriptionResult subscriptionResult) {
                        callback.onSuccess(subscriptionResult);
                    }

                    public void onInvalid(SubscriptionResult subscriptionResult) {
                        callback.onError(true);
                    }

                    public void onError() {
                        callback.onError(false);
                    }
                });

    }

    /**
     * Forwards an activity result to the Google Play helper and returns its answer about whether
     * it handled the result.
     */
    public static Boolean handleGooglePlayActivityResult(int requestCode, int resultCode, Intent data) {
        return sKiwiPurchaseGooglePlay.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases the helper's purchase flow resources; it needs initializeGooglePlay to have run
     * first.
     */
    public static void disposeGooglePlayPurchaseFlow() {
        sKiwiPurchaseGooglePlay.disposePurchaseFlow();
    }


    /**
     * Restores every Google Play purchase found for the user. Each purchase is restored on its
     * own, and a latch counts the answers so the callback receives a single list of the
     * subscriptions that restored successfully. For example, with 3 purchases where 2 succeed and
     * 1 is invalid, the latch reaches zero and the callback gets 2 subscriptions. No purchases, or
     * a failure to fetch them, reports onError(false).
     */
    public static void restoreGooglePlaySubscriptions(final ResultCallback<List<Subscription>, Boolean> callback) {
        sKiwiPurchaseGooglePlay.fetchPurchasesDirectly(new FetchGooglePlayPurchasesListener() {
            public void onSuccess(List<Purchase> purchases) {
                LOGI(TAG, "Purchases fetched.");
                if (purchases != null && !purchases.isEmpty()) {
                    LOGI(TAG, purchases.size() + " purchases found.");
                    // Synchronized because restore callbacks add entries while the executor thread
                    // may already be handing the same list to the callback.
                    final List<Subscription> subscriptions = Collections.synchronizedList(new ArrayList<Subscription>(purchases.size()));
                    // One count per purchase; success, invalid and error each count down once,
                    // while onProcessing leaves the count alone because a final answer is still to
                    // come.
                    final CountDownLatch countDownLatch = new CountDownLatch(purchases.size());
                    for (final Purchase purchase : purchases) {
                        LOGI(TAG, "User subscribed to " + purchase.getSku());
                        sKiwiPurchaseGooglePlay.restoreSubscription(purchase.getSku(), new GooglePlayRestoreSubscriptionCallback() {

                            public void onSuccess(SubscriptionResult subscriptionResult) {
                                subscriptions.add(subscriptionResult.getSubscription());
                                countDownLatch.countDown();
                            }

                            public void onInvalid(SubscriptionResult subscriptionResult) {
                                countDownLatch.countDown();
                            }

                            public void onProcessing() {
                                LOGI(TAG, "KIWI - processing restore Google Play subscription " + purchase);
                            }

                            public void onErrorProcessing() {
                                LOGE(TAG, "KIWI - error restoring Google Play subscription " + purchase);
                                countDownLatch.countDown();
                            }
                        });
                    }

                    // The wait runs on the shared executor so the thread that delivered the
                    // purchases is not blocked.
                    asyncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The boolean result of await is not checked, so after 10 seconds
                                // the callback receives whatever subscriptions have been collected
                                // by then, possibly fewer than the purchases found, or an empty
                                // list.
                                countDownLatch.await(10, TimeUnit.SECONDS);
                                callback.onSuccess(subscriptions);
                            } catch (InterruptedException e) {
                                LOGE(TAG, "countDownLatch.await()", e);
                                callback.onError(false);
                            }
                        }
                    });

                } else {
                    // An empty or null purchase list is reported as an error, not as an empty
                    // success.
                    LOGI(TAG, "GooglePlay - no purchase was found");
                    callback.onError(false);
                }
            }

            public void onError() {
                LOGE(TAG, "Error happened while fetching the Purchase");
                callback.onError(false);
            }
        });

    }
}
