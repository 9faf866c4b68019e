/*
 * Variant of WebFlowPresenter for the account flow, whose landing-page callbacks send an account
 * sign-in broadcast instead of a subscription status. Without a PIN, the success and pending
 * callbacks each track an event, broadcast a null account and close the web flow. With a PIN,
 * success signs the account in asynchronously and pending hands the PIN to
 * SubscriptionStateService. In both PIN cases the MSISDN is saved and the web flow closes at once,
 * without waiting for any result. onSubscriptionFailed and the unsubscription callbacks are
 * inherited unchanged.
 */
package com.drabeza.carrierbilling.presentation.webflow.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import com.drabeza.carrierbilling.CarrierBillingSDK;
import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.callback.ResultCallback;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.business.model.Country;
import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.business.model.LoginResultStatus;
import com.drabeza.carrierbilling.service.SubscriptionStateService;
import com.drabeza.carrierbilling.util.BroadcastUtil;
import com.drabeza.carrierbilling.util.LogUtils;

public class AccountWebFlowPresenter extends WebFlowPresenter {

    public AccountWebFlowPresenter(@NonNull Context context, @Nullable Country country, @NonNull String kiwiSku, @NonNull Carrier carrier) {
        super(context, country, kiwiSku, carrier);
    }

    @Override
    @JavascriptInterface
    public void onSubscriptionSuccess() {
        KiwiRequestManager.trackEvent("EVENT_SUBSCRIPTION_SUCCESS_NO_PIN");
        LogUtils.LOGE(TAG, "onSubscriptionSuccess called without pincode");
        BroadcastUtil.broadcastAccountSignIn(mContext, null);
        mView.finishWebFlow();
    }

    @Override
    @JavascriptInterface
    public void onSubscriptionSuccess(String pincode) {
        LogUtils.LOGI(TAG, "onSubscriptionSuccess called from the LP");
        // Sign-in is asynchronous. The callback broadcasts the account together with the SKU on
        // success, or a null account on error, after the web flow below has already been closed.
        KiwiRequestManager.signInAccountWithPincode(CarrierBillingSDK.getFormattedMsisdn(mCountry), mCarrier.getCarrierId(), pincode, new ResultCallback<KiwiAccount, LoginResultStatus>() {
            @Override
            public void onSuccess(@Nullable KiwiAccount kiwiAccount) {
                BroadcastUtil.broadcastAccountSignIn(mContext, kiwiAccount, mKiwiSku);
            }

            @Override
            public void onError(@Nullable LoginResultStatus loginResultStatus) {
                BroadcastUtil.broadcastAccountSignIn(mContext, null);
            }
        });
        saveMsisdn();
        mView.finishWebFlow();
    }

    @Override
    @JavascriptInterface
    public void onSubscriptionPending() {
        KiwiRequestManager.trackEvent("EVENT_SUBSCRIPTION_PENDING_NO_PIN");
        LogUtils.LOGE(TAG, "onSubscriptionPending called without pincode");
        BroadcastUtil.broadcastAccountSignIn(mContext, null);
        mView.finishWebFlow();
    }

    @Override
    @JavascriptInterface
    public void onSubscriptionPending(String pincode) {
        KiwiRequestManager.trackEvent("EVENT_SUBSCRIPTION_PENDING");
        saveMsisdn();
        // The service receives the formatted MSISDN as a string, plus the carrier ID, the SKU and
        // the PIN.
        long formattedMsisdn = CarrierBillingSDK.getFormattedMsisdn(mCountry);
        Intent intent = new Intent(mContext, SubscriptionStateService.class);
        intent.putExtra("EXTRA_SKU", mKiwiSku);
        intent.putExtra("EXTRA_PINCODE", pincode);
        intent.putExtra("KEY_EXTRA_MSISDN", String.valueOf(formattedMsisdn));
        intent.putExtra("KEY_EXTRA_CARRIER", mCarrier.getCarrierId());
        mContext.startService(intent);
        // The asynchronous broadcast variant is used here, with a null account.
        BroadcastUtil.broadcastAccountSignInAsync(mContext, null);
        mView.finishWebFlow();
    }
}
