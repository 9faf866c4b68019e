/*
 * View and presenter contract for pincode login. The presenter requests a pincode and
 * authenticates with the code entered. The view can show the pin dialog, show a pin error, or
 * finish with the account.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow.account;

import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.presentation.base.BaseContract;

/**
 * Login of a Kiwi account with a pincode sent by SMS.
 */
public interface LoginAccountContract {

    interface View extends BaseContract.BaseView {
        void finish(KiwiAccount kiwiAccount);

        void showPinInputDialog();

        void showPinError();
    }

    interface Presenter extends BaseContract.BasePresenter {
        void requestPinCodeFromKiwi();

        void authenticateWithPinCode(String pinCode);
    }
}
