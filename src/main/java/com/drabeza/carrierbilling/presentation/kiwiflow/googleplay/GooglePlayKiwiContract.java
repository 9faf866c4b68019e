/*
 * View and presenter contract for a Google Play purchase. The view launches the purchase for a
 * sku, the presenter receives the resulting subscription, and the view ends with a success flag
 * and that subscription.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow.googleplay;

import com.drabeza.carrierbilling.presentation.base.BaseContract;
import com.drabeza.kiwi.sdk.api.model.Subscription;

/**
 * Subscription purchase through Google Play.
 */
public interface GooglePlayKiwiContract {

    interface View extends BaseContract.BaseView {
        void finishRedemptionFlow(boolean success, Subscription subscription);

        void startGooglePlayPurchaseFlow(String sku);
    }

    interface Presenter extends BaseContract.BasePresenter {
        void initGooglePlayFlow();

        void finishedPurchaseFlow(Subscription subscription);
    }
}
