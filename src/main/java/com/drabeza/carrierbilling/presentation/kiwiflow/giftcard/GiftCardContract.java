/*
 * View and presenter contract for gift card redemption. The presenter starts the flow, redeems a
 * code and receives the pincode and password from the input dialog. The view shows or hides
 * dialogs and shows errors. It ends the flow in one of two ways: a success flag with a
 * subscription, or an account with a reference code.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow.giftcard;

import android.content.Context;
import android.support.annotation.StringRes;

import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.presentation.base.BaseContract;
import com.drabeza.kiwi.sdk.api.model.Subscription;

/**
 * Gift card redemption, with or without a Kiwi account login.
 */
public interface GiftCardContract {

    interface View extends BaseContract.BaseView {
        void finishRedemptionFlow(boolean success, Subscription subscription);

        void finishRedemptionFlow(KiwiAccount kiwiAccount, Long referenceCode);

        void showGiftCardInputDialog();

        void showPinInputDialog();

        void hideGiftCardInputDialog();

        /**
         * Takes a string resource id, so the presenter chooses the message and the view only
         * displays it.
         */
        void showPinError(@StringRes int stringId);
    }

    interface Presenter<V extends View> extends BaseContract.BasePresenter {
        /**
         * Takes a Context of its own rather than reading one from the view.
         */
        void redeemGiftCard(Context applicationContext, String giftCardCode);

        void initGiftCardFlow();

        void finishedInputDialog(String pincode, String password);
    }
}
