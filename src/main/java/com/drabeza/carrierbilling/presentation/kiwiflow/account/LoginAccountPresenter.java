/*
 * Drives the PIN login through KiwiRequestManager for one MSISDN and carrier.
 * requestPinCodeFromKiwi asks for a PIN to be sent and then has the view show the input dialog,
 * and authenticateWithPinCode submits the entered PIN. attachView must be called before either
 * request, since both callbacks use the stored view. A failure finishes the view without an
 * account, except an invalid credential, which shows an error and reopens the dialog so the user
 * can retry.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow.account;

import android.support.annotation.Nullable;

import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.callback.ResultCallback;
import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.business.model.LoginResultStatus;
import com.drabeza.carrierbilling.presentation.base.BaseContract;
import com.drabeza.carrierbilling.util.LogUtils;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.SendPincodeStatus;

public class LoginAccountPresenter implements LoginAccountContract.Presenter {
    private final String TAG = LogUtils.defaultTag();
    private Long mMsisdn;
    private LoginAccountContract.View mView;
    private Integer mCarrierId;

    public LoginAccountPresenter(Long pMsisdn, Integer pCarrierId) {
        mMsisdn = pMsisdn;
        mCarrierId = pCarrierId;
    }

    @Override
    public void requestPinCodeFromKiwi() {
        mView.showLoading();
        KiwiRequestManager.sendLoginAccountPincode(mMsisdn, mCarrierId,
                new ResultCallback<SendPincodeStatus, SendPincodeStatus>() {
                    @Override
                    public void onSuccess(@Nullable SendPincodeStatus result) {
                        // Loading is not hidden here; the dialog appears over the progress bar.
                        mView.showPinInputDialog();
                    }

                    @Override
                    public void onError(@Nullable SendPincodeStatus error) {
                        if (error != null) {
                            LogUtils.LOGE(TAG, "Could not send user a PINCODE: " + error.toString());
                        } else {
                            LogUtils.LOGE(TAG, "Error on sendAccountPinCode and result was null");
                        }

                        // Failure to send a PIN ends the flow with no account.
                        mView.finish(null);
                    }
                });
    }

    @Override
    public void authenticateWithPinCode(String pPinCode) {
        mView.showLoading();
        KiwiRequestManager.signUpSignInAccountWithPincode(mMsisdn, mCarrierId, pPinCode,
                new ResultCallback<KiwiAccount, LoginResultStatus>() {
                    @Override
                    public void onSuccess(@Nullable KiwiAccount result) {
                        mView.hideLoading();
                        mView.finish(result);
                    }

                    @Override
                    public void onError(@Nullable LoginResultStatus error) {
                        mView.hideLoading();

                        // Only a wrong PIN is retried; a null or any other status is logged and
                        // ends the flow.
                        if (error == LoginResultStatus.SERVER_ERROR_INVALID_CREDENTIAL) {
                            mView.showPinError();
                            mView.showPinInputDialog();

                        } else {
                            LogUtils.LOGE(TAG, "Error login: " + error);
                            mView.finish(null);
                        }
                    }
                });
    }

    @Override
    public void attachView(BaseContract.BaseView pView) {
        // The cast requires the view to implement LoginAccountContract.View, otherwise a
        // ClassCastException is thrown.
        mView = (LoginAccountContract.View) pView;
    }

    @Override
    public void detachView() {
        mView = null;
    }
}
