/*
 * Redeems a gift card code in a single step. redeemGiftCard hides the input dialog, shows loading
 * and passes the code to KiwiRequestManager. On success it tracks an event and finishes the flow
 * with the subscription. On failure it tracks an event carrying the error name and reopens the
 * input dialog for another attempt.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.drabeza.carrierbilling.R;
import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.callback.ResultCallback;
import com.drabeza.carrierbilling.presentation.base.BaseContract;
import com.drabeza.carrierbilling.presentation.kiwiflow.giftcard.GiftCardContract;
import com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model.GiftCardCreateSubscriptionStatus;
import com.drabeza.kiwi.sdk.api.model.Subscription;

import java.util.HashMap;

/**
 * Presenter responsible for all the gift card redemption logic.
 */
public class GiftCardPresenter implements GiftCardContract.Presenter {

    // Instance of the View to comunicate with the Activity
    private GiftCardContract.View mGiftCardView;

    @Override
    public void attachView(BaseContract.BaseView view) {
        mGiftCardView = (GiftCardContract.View) view;
    }

    @Override
    public void detachView() {
        mGiftCardView = null;
    }

    @Override
    public void redeemGiftCard(Context applicationContext, String giftCardCode) {
        mGiftCardView.hideGiftCardInputDialog();
        mGiftCardView.showLoading();

        KiwiRequestManager.redeemGiftCard(applicationContext, giftCardCode, new ResultCallback<Subscription, GiftCardCreateSubscriptionStatus>() {
            @Override
            public void onSuccess(@Nullable Subscription result) {
                KiwiRequestManager.trackEvent("EVENT_GIFT_CARD_REDEEMED");
                mGiftCardView.hideLoading();
                // The subscription is passed on as received, even when the callback delivers null.
                mGiftCardView.finishRedemptionFlow(true, result);
            }

            @Override
            public void onError(@Nullable GiftCardCreateSubscriptionStatus error) {
                final HashMap<String, String> payloadMap = new HashMap<>();
                // A null error still sends the event, with an empty payload map.
                if (error != null) {
                    payloadMap.put("PAYLOAD_ERROR", error.name());
                }
                KiwiRequestManager.trackEvent("EVENT_GIFT_CARD_NOT_REDEEMED", payloadMap);

                mGiftCardView.hideLoading();
                mGiftCardView.showPinError(R.string.mcb_input_dialog_gift_card_error);
                // The same dialog reopens under the error message so the user can enter another
                // code.
                mGiftCardView.showGiftCardInputDialog();
            }
        });
    }

    /**
     * Has no body; redemption here starts directly from redeemGiftCard, with no PIN step.
     */
    @Override
    public void initGiftCardFlow() {
    }

    @Override
    public void finishedInputDialog(String pincode, String password) {
    }
}
