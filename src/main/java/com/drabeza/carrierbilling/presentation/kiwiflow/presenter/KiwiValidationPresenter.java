/*
 * Restores an existing subscription for a msisdn by one of two routes, chosen in
 * checkUserSubscriptions. One route is an SMS-based restore that needs the RECEIVE_SMS permission.
 * The other is a PIN that Kiwi sends and the user types into a dialog, which then calls
 * authenticateWithPinCode. Permission outcomes reach this class as a RequestPermissionListener and
 * either resume the SMS restore or fall back to the PIN route. Each successful route finishes
 * validation with the subscription, unrecoverable failures send the user to the subscription flow,
 * and requests are built from mMsisdn, which the constructor prefixes with the country dialling
 * code.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.callback.RestoreSubscriptionCallback;
import com.drabeza.carrierbilling.business.callback.ResultCallback;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.business.model.Country;
import com.drabeza.carrierbilling.permissions.AppRuntimePermissions;
import com.drabeza.carrierbilling.permissions.Permission;
import com.drabeza.carrierbilling.permissions.PermissionResult;
import com.drabeza.carrierbilling.permissions.RequestPermissionListener;
import com.drabeza.carrierbilling.permissions.RuntimePermissions;
import com.drabeza.carrierbilling.presentation.base.BaseContract;
import com.drabeza.carrierbilling.presentation.kiwiflow.restoration.RestorationContract;
import com.drabeza.carrierbilling.util.ConfigHelper;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.ResponseStatus;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.RestoreSubscriptionResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.SubscribeResponse;

import java.util.HashMap;
import java.util.List;

/**
 * This presenter is responsible for the logic to validate the user by knowing their pincode.
 */
public class KiwiValidationPresenter implements RestorationContract.Presenter<RestorationContract.View>, RequestPermissionListener {

    /**
     * Supplies the dialling code used to prefix the msisdn; when null, formatMsisdnIfNecessary
     * looks it up from the carrier's country code.
     */
    private Country mCountry;

    /**
     * Its carrier id is sent with every Kiwi request.
     */
    private Carrier mCarrier;

    /**
     * Null between detachView and the next attachView.
     */
    private RestorationContract.View mView;

    /**
     * Holds the msisdn after the constructor has prefixed it with the dialling code.
     */
    private long mMsisdn;

    /**
     * Built from the constructor's activity; checks and requests RECEIVE_SMS and is handed this
     * presenter as the listener for permission results.
     */
    private RuntimePermissions mRuntimePermissions;

    /**
     * Creates an instance of KiwiValidationPresenter. The activity passed as parameter is used
     * to check and request runtime permissions.
     *
     * @param msisdn   The user's msisdn
     * @param carrier  The user's carrier
     * @param country  The user's country
     * @param activity The activity used to request runtime permissions
     */
    public KiwiValidationPresenter(final long msisdn, @NonNull final Carrier carrier, @NonNull final Country country,
                                   @NonNull Activity activity) {
        mCarrier = carrier;
        mCountry = country;
        mRuntimePermissions = AppRuntimePermissions.newInstance(activity);
        // Must run after mCountry is assigned, because formatMsisdnIfNecessary reads the dialling
        // code from it.
        mMsisdn = formatMsisdnIfNecessary(msisdn, mCarrier);
    }

    @Override
    public void attachView(BaseContract.BaseView view) {
        mView = (RestorationContract.View) view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void requestPinCodeFromKiwi() {
        mView.showLoading();
        KiwiRequestManager.requestRestorePinCode(mMsisdn, mCarrier.getCarrierId(), new ResultCallback<ResponseStatus, ResponseStatus>() {
            @Override
            public void onSuccess(@Nullable ResponseStatus result) {
                mView.hideLoading();
                mView.showPinInputDialog();
            }

            @Override
            public void onError(@Nullable ResponseStatus result) {
                // If Kiwi cannot send a PIN, validation is dropped and the user goes to the
                // subscription flow instead.
                mView.hideLoading();
                mView.launchSubscriptionFlow();
            }
        });
    }

    @Override
    public void authenticateWithPinCode(final String pinCode) {
        mView.showLoading();
        KiwiRequestManager.authenticateWithPinCode(mMsisdn, pinCode, mCarrier.getCarrierId(), new ResultCallback<SubscribeResponse, SubscribeResponse>() {
            @Override
            public void onSuccess(@Nullable SubscribeResponse result) {
                KiwiRequestManager.trackEvent("EVENT_RESTORATION_SUCCESS");
                mView.hideLoading();
                // A null response still counts as success and finishes with a null subscription.
                mView.finishKiwiValidationFlow(true,
                        result != null ? result.getSubscription() : null);
            }

            @Override
            public void onError(@Nullable SubscribeResponse result) {
                final HashMap<String, String> payloadMap = new HashMap<>();
                // Only an INVALID_PINCODE status keeps the user on the PIN route, reopening the
                // dialog with an error. Any other failure, or a null response, tracks
                // EVENT_RESTORATION_FAILED and launches the subscription flow.
                if (result != null && result.getStatus().equals(ResponseStatus.INVALID_PINCODE)) {
                    payloadMap.put("PAYLOAD_ERROR", result.getMessage() + " - " + result.getStatus());
                    KiwiRequestManager.trackEvent("EVENT_RESTORATION_PIN_CODE_ERROR", payloadMap);
                    mView.hideLoading();
                    mView.showPinError();
                    mView.showPinInputDialog();
                } else {
                    if(result != null) {
                        payloadMap.put("PAYLOAD_ERROR", result.getMessage() + " - " + result.getStatus());
                    }
                    KiwiRequestManager.trackEvent("EVENT_RESTORATION_FAILED", payloadMap);
                    mView.hideLoading();
                    mView.launchSubscriptionFlow();
                }
            }
        });
    }


    @Override
    public void restoreSubscriptionWithPinCode() {
        // Without RECEIVE_SMS no request is made. The permission is requested instead, and the
        // list overload of onRequestPermissionsResult calls this method again if it is granted, or
        // falls back to requestPinCodeFromKiwi if it is not.
        if (mRuntimePermissions.hasPermission(Permission.RECEIVE_SMS)) {
            mView.showLoading();
            // mMsisdn is formatted again here; an already prefixed value such as 5511987654321
            // passes the length and prefix check and comes back unchanged.
            KiwiRequestManager.restoreSubscriptionWithPincode(formatMsisdnIfNecessary(mMsisdn, mCarrier), mCarrier.getCarrierId(), new RestoreSubscriptionCallback<RestoreSubscriptionResponse, RestoreSubscriptionResponse>() {
                @Override
                public void onSuccess(@Nullable Object data) {
                    // The callback delivers an Object, so the response is cast back; a null result
                    // finishes with a null subscription.
                    final RestoreSubscriptionResponse result = (RestoreSubscriptionResponse) data;
                    KiwiRequestManager.trackEvent("EVENT_RESTORATION_SUCCESS");
                    mView.hideLoading();
                    mView.finishKiwiValidationFlow(true,
                            result != null ? result.getSubscription() : null);
                }

                @Override
                public void onError(@Nullable Object data) {
                    final HashMap<String, String> payloadMap = new HashMap<>();

                    if (data != null) {
                        final RestoreSubscriptionResponse result = (RestoreSubscriptionResponse) data;
                        payloadMap.put("PAYLOAD_ERROR", result.getMessage() + " - " + result.getStatus());
                    }
                    KiwiRequestManager.trackEvent("EVENT_RESTORATION_FAILED", payloadMap);
                    mView.hideLoading();
                    mView.launchSubscriptionFlow();
                }

                // A timeout and a missing permission both fall back to the PIN dialog rather than
                // the subscription flow, so the user can still type the code.
                @Override
                public void onTimeout() {
                    KiwiRequestManager.trackEvent("EVENT_RESTORATION_TIMEOUT");
                    mView.hideLoading();
                    mView.showPinInputDialog();
                }

                @Override
                public void onMissingReceiveSMSPermission() {
                    KiwiRequestManager.trackEvent("EVENT_RESTORATION_NO_SMS_PERMISSION");
                    mView.hideLoading();
                    mView.showPinInputDialog();
                }
            });
        } else {
            mRuntimePermissions.requestNotGrantedPermissions(Permission.RECEIVE_SMS);
        }
    }

    @Override
    public void checkUserSubscriptions(boolean isRestorationSMSBroadcastReceiversEnabled, boolean retrySMSBroadcastReceiver, boolean isPaidSubscriptionEnabled, Context context, Long hackTimeout) {
        // The route depends on isRestorationSMSBroadcastReceiversEnabled: true tries the SMS-based
        // restore, false asks Kiwi to send a PIN.
        if (isRestorationSMSBroadcastReceiversEnabled) {
            restoreSubscriptionWithPinCode();
        } else{
            requestPinCodeFromKiwi();
        }
    }

    @Override
    public void onRequestPermissionsResult(@NonNull List<PermissionResult> permissionResults) {
        // Only RECEIVE_SMS is ever requested, so just the first result is read. An empty list, from
        // an interrupted request, counts as not granted.
        if (!permissionResults.isEmpty() && permissionResults.get(0).isGranted()) {
            KiwiRequestManager.trackEvent("EVENT_PERMISSION_GRANTED");
            restoreSubscriptionWithPinCode();
        } else {
            KiwiRequestManager.trackEvent("EVENT_PERMISSION_NOT_GRANTED");
            requestPinCodeFromKiwi();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // Passes the platform result to RuntimePermissions, giving this presenter as the
        // RequestPermissionListener whose list overload handles the outcome.
        mRuntimePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Prefixes the country dialling code unless the number is already prefixed: longer than a
     * national number (at most 11 digits in Brazil and Mexico) and starting with the code. Example:
     * DDI "55" and 11987654321 or 55987654321 get the prefix, while 5511987654321 is returned
     * unchanged. A result longer than 19 digits makes parseLong throw NumberFormatException.
     */
    private long formatMsisdnIfNecessary(long msisdn, final Carrier carrier) {
        final String msisdnString = String.valueOf(msisdn);
        // Falls back to the country found by the carrier's country code when no country is held.
        if (mCountry == null) {
            mCountry = ConfigHelper.getCountryByCode(carrier
                    .getCountryCode());
        }
        if (msisdnString.length() <= 11 || !msisdnString.startsWith(mCountry.getDdi())) {
            // The prefix and number are joined as text and then parsed, so DDI "52" with
            // 5512345678, which has only 10 digits, becomes 525512345678.
            return Long.parseLong(mCountry.getDdi().concat(String.valueOf(msisdn)));
        } else {
            return msisdn;
        }
    }
}
