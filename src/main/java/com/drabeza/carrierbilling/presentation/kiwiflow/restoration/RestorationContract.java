/*
 * View and presenter contract for restoring a subscription with a pincode. The presenter requests,
 * enters or automatically reads a pincode, checks the user's subscriptions under several flags,
 * and receives permission results. The view shows the pin dialog or an error, launches the
 * subscription flow, or finishes with the authentication result.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow.restoration;

import android.content.Context;

import com.drabeza.carrierbilling.presentation.base.BaseContract;
import com.drabeza.kiwi.sdk.api.model.Subscription;

/**
 * Restoration of a carrier subscription with a pincode sent by SMS.
 */
public interface RestorationContract {

    interface View extends BaseContract.BaseView {
        void finishKiwiValidationFlow(boolean userAuthenticated, Subscription subscription);

        void showPinInputDialog();

        void showPinError();

        void launchSubscriptionFlow();
    }

    interface Presenter<V extends View> extends BaseContract.BasePresenter {
        void requestPinCodeFromKiwi();

        void authenticateWithPinCode(String pinCode);

        void restoreSubscriptionWithPinCode();

        /**
         * The booleans switch SMS receivers, their retry and paid subscriptions on or off, and
         * hackTimeout is passed as given.
         */
        void checkUserSubscriptions(boolean isRestorationSMSBroadcastReceiversEnabled, boolean retrySMSBroadcastReceiver,
                                    boolean isPaidSubscriptionEnabled, Context context, Long hackTimeout);

        /**
         * Takes the raw arrays Android delivers to an Activity's permission callback.
         */
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
