package com.drabeza.carrierbilling.presentation.kiwiflow.presenter;

import com.drabeza.carrierbilling.presentation.base.BaseContract;
import com.drabeza.carrierbilling.presentation.kiwiflow.googleplay.GooglePlayKiwiContract;
import com.drabeza.kiwi.sdk.api.model.Subscription;

/**
 * Presenter responsible for all the subscription logic.
 */
public class GooglePlayKiwiPresenter implements GooglePlayKiwiContract.Presenter {

    // Instance of the View to comunicate with the Activity
    private GooglePlayKiwiContract.View mGooglePlayView;

    /**
     * Fixed at construction. It is the product the view's purchase flow is started for.
     */
    private String mSku;

    /**
     * Constructor
     */
    public GooglePlayKiwiPresenter(String sku) {
        mSku = sku;
    }

    @Override
    public void attachView(BaseContract.BaseView view) {
        mGooglePlayView = (GooglePlayKiwiContract.View) view;
    }

    @Override
    public void detachView() {
        mGooglePlayView = null;
    }

    /**
     * Methos responsable to start the GooglePlay flow
     */
    @Override
    public void initGooglePlayFlow() {
        startGooglePlayPurchaseFlow();
    }

    /**
     * Method to start the GooglePlay purchase flow
     */
    private void startGooglePlayPurchaseFlow() {
        // The view runs the purchase. The outcome comes back through finishedPurchaseFlow().
        mGooglePlayView.startGooglePlayPurchaseFlow(mSku);
    }

    /**
     * This method is called when the purchase from GooglePlay is concluded.
     */
    @Override
    public void finishedPurchaseFlow(Subscription subscription) {
        // The purchase is always reported as successful, with whatever subscription the view
        // passed in.
        mGooglePlayView.finishRedemptionFlow(true, subscription);
    }

}
