/*
 * View and presenter contract for the web flow. The presenter builds the url from a base url and a
 * Bundle, calls JavaScript functions with Bundle parameters, and receives subscription and
 * unsubscription outcomes. The view loads pages, reports progress, hides the keyboard, launches
 * validation or finishes.
 */
package com.drabeza.carrierbilling.presentation.webflow;

import android.os.Bundle;

import com.drabeza.carrierbilling.presentation.base.BaseContract;

/**
 * Web screens: the carrier's page and the calls it makes back through the "Android" interface.
 */
public interface WebFlowContract {

    interface View extends BaseContract.BaseView {
        void loadUrl(String url);

        void loadUrl();

        void launchKiwiValidation();

        void hideKeyBoard();

        void updateProgress(int progress);

        void finishWebFlow();
    }

    interface Presenter<V extends View> extends BaseContract.BasePresenter {
        void callJavaScript(String functionName, Bundle parameters);

        void createUrl(String baseUrl, Bundle parameters);

        void onSubscriptionFailed();

        void onSubscriptionSuccess();

        /**
         * Each pincode overload reports the same outcome as its plain version, with the code
         * added.
         */
        void onSubscriptionSuccess(String pincode);

        void onSubscriptionPending();

        void onSubscriptionPending(String pincode);

        void onUnSubscriptionSuccess();

        void onUnSubscriptionFailed();

        void checkUserSubscriptionAndRedirectIfNecessary();
    }
}
