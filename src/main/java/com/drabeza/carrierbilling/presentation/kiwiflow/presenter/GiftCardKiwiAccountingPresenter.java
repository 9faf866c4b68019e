/*
 * Drives a two-step gift card redemption for an account. A PIN is sent to the user's msisdn, and
 * the PIN the user enters signs them up or in through KiwiRequestManager. A gift card code is then
 * asked for and redeemed. Every value typed into the view's input dialog comes back through
 * finishedInputDialog, and inputState decides whether that value is the login PIN or the gift card
 * code. A successful redemption fetches the Kiwi account and hands it to the view with the
 * subscription id; failures either reopen the matching dialog or end the flow with nulls.
 * initGiftCardFlow must follow attachView, because each step calls the attached view.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.drabeza.carrierbilling.R;
import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.callback.ResultCallback;
import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.business.model.LoginResultStatus;
import com.drabeza.carrierbilling.presentation.base.BaseContract;
import com.drabeza.carrierbilling.presentation.kiwiflow.giftcard.GiftCardContract;
import com.drabeza.carrierbilling.util.LogUtils;
import com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model.GiftCardCreateSubscriptionStatus;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.SendPincodeStatus;

/**
 * Presenter responsible for all the gift card redemption logic inside the accounting context.
 */
public class GiftCardKiwiAccountingPresenter implements GiftCardContract.Presenter<GiftCardContract.View> {

    // The tag that will be used on the LOG methods
    private final String TAG = LogUtils.makeLogTag(this.getClass());

    // The msisdn value
    private long mMsisdn;

    // The Carrier ID value
    private long mCarrierId;

    // Instance of the View to comunicate with the Activity
    private GiftCardContract.View mGiftCardView;

    // PIN code
    private String mPincode = "";

    /**
     * Starts at WAITING_PIN, so the first dialog result is used as the login PIN. It moves to
     * WAITING_GIFT_CARD before the login answer arrives, and it goes back only when the credential
     * is rejected.
     */
    private GiftCardInputState inputState = GiftCardInputState.WAITING_PIN;

    /**
     * Constructor
     *
     * @param msisdn    The msisdn parameter
     * @param carrierId The Carrier ID value parameter
     */
    public GiftCardKiwiAccountingPresenter(long msisdn, long carrierId) {
        mMsisdn = msisdn;
        mCarrierId = carrierId;
    }

    @Override
    public void attachView(BaseContract.BaseView view) {
        // The cast requires the view to implement GiftCardContract.View, and redeemGiftCard also
        // needs it to be an Activity.
        mGiftCardView = (GiftCardContract.View) view;
    }

    @Override
    public void detachView() {
        mGiftCardView = null;
    }

    @Override
    public void redeemGiftCard(Context applicationContext, String giftCardCode) {
        LogUtils.LOGE(TAG, "This method should not be called in the account flow");
    }

    @Override
    public void initGiftCardFlow() {
        sendPincodeToUser();
    }

    @Override
    public void finishedInputDialog(String pincode, String password) {
        mGiftCardView.hideGiftCardInputDialog();
        mGiftCardView.showLoading();
        // Stored in both states. In WAITING_GIFT_CARD the value passed as pincode is the gift card
        // code, which redeemGiftCard later sends from mPincode.
        mPincode = pincode;

        if (inputState == GiftCardInputState.WAITING_PIN) {
            // Switched before the login call so the next dialog result goes to redemption;
            // loginWithPincode sets it back to WAITING_PIN when the credential is rejected.
            inputState = GiftCardInputState.WAITING_GIFT_CARD;
            loginWithPincode();
        } else if (inputState == GiftCardInputState.WAITING_GIFT_CARD) {
            redeemGiftCard();
        }
    }


    private void sendPincodeToUser() {
        LogUtils.LOGI(TAG, "sendPincodeToUser Msisdn:  " + mMsisdn + ", carrier:" + mCarrierId);

        KiwiRequestManager.sendLoginAccountPincode(mMsisdn, mCarrierId, new ResultCallback<SendPincodeStatus, SendPincodeStatus>() {
            @Override
            public void onSuccess(@Nullable SendPincodeStatus result) {
                // Sent PIN code to user
                mGiftCardView.showPinInputDialog();
            }

            @Override
            public void onError(@Nullable SendPincodeStatus result) {
                LogUtils.LOGE(TAG, "Could not send user a PINCODE: " + result);
                // Without a sent PIN the flow cannot go on, so the view finishes with no account
                // and no subscription id.
                mGiftCardView.finishRedemptionFlow(null, null);
            }
        });
    }

    private void loginWithPincode() {
        LogUtils.LOGI(TAG, "Starting startKiwiSingUpFlow with msisdn " + mMsisdn);

        KiwiRequestManager.signUpSignInAccountWithPincode(mMsisdn, mCarrierId, mPincode, new ResultCallback<KiwiAccount, LoginResultStatus>() {
            @Override
            public void onSuccess(@Nullable KiwiAccount result) {
                // Logged sucessfully
                getGiftCardPin();
            }

            @Override
            public void onError(@Nullable LoginResultStatus result) {
                // Only a rejected credential lets the user retry; any other login failure,
                // including a null status, ends the flow.
                if (result == LoginResultStatus.SERVER_ERROR_INVALID_CREDENTIAL) {
                    // Invalid PIN code log in again
                    mGiftCardView.showPinError(R.string.mcb_input_dialog_pincode_error);
                    inputState = GiftCardInputState.WAITING_PIN;
                    mGiftCardView.showPinInputDialog();
                } else {
                    LogUtils.LOGE(TAG, "Error login: " + result);
                    mGiftCardView.finishRedemptionFlow(null, null);
                }
            }
        });
    }

    /**
     * Asks the user for the gift card code
     */
    private void getGiftCardPin() {
        LogUtils.LOGI(TAG, "Starting getGiftCardPin with msisdn " + mMsisdn);

        mGiftCardView.showGiftCardInputDialog();
    }

    /**
     * Redeems the gift card code entered by the user and fetches the Kiwi account
     */
    private void redeemGiftCard() {
        LogUtils.LOGI(TAG, "Starting redeemGiftCard with msisdn " + mMsisdn);

        // The attached view is cast to Activity to get an application context, so a view that is
        // not an Activity throws ClassCastException here.
        final Context context = ((Activity) mGiftCardView).getApplicationContext();
        KiwiRequestManager.redeemGiftCard(context, mPincode, new ResultCallback<Subscription, GiftCardCreateSubscriptionStatus>() {
            @Override
            public void onSuccess(@Nullable final Subscription result) {
                // A success callback with no subscription is treated like a failure and ends the
                // flow with nulls.
                if (result != null) {
                    KiwiRequestManager.fetchKiwiAccount(new ResultCallback<KiwiAccount, Void>() {
                        @Override
                        public void onSuccess(@Nullable KiwiAccount account) {
                            // The account is passed as received, even if null, together with the
                            // id of the redeemed subscription.
                            mGiftCardView.finishRedemptionFlow(account, result.getId());
                        }

                        @Override
                        public void onError(@Nullable Void data) {
                            mGiftCardView.finishRedemptionFlow(null, null);
                        }
                    });
                } else {
                    mGiftCardView.finishRedemptionFlow(null, null);
                }
            }

            @Override
            public void onError(@Nullable GiftCardCreateSubscriptionStatus error) {
                LogUtils.LOGE(TAG, "Error trying to redeem GiftCard: " + error);
                // A failed redemption leaves inputState at WAITING_GIFT_CARD and reopens the gift
                // card dialog, so the next code entered is redeemed again without a new login.
                mGiftCardView.showPinError(R.string.mcb_input_dialog_gift_card_error);
                getGiftCardPin();
            }
        });
    }

    /**
     * Which kind of value the next finishedInputDialog call expects.
     */
    public enum GiftCardInputState {
        WAITING_PIN,
        WAITING_GIFT_CARD
    }
}
