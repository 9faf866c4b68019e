/*
 * Each method hands one AuthService call to AsyncExecutor. Sign-in and sign-up sort the response
 * into onSuccess or onError by its result status and pass the same response object either way, so
 * onError can read the status. Logout has no listener and returns a Future of the
 * LogoutResultStatus instead.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.auth.LogoutResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.SignInResponse;
import com.drabeza.kiwi.sdk.api.model.auth.SignInResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.SignUpResponse;
import com.drabeza.kiwi.sdk.api.model.auth.SignUpResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.MsisdnPinAuthenticationSignInListener;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.MsisdnPinAuthenticationSignUpListener;
import com.drabeza.kiwi.sdk.util.Carrier;

import java.util.concurrent.Future;

import app.auth.AsyncExecutor;
import app.auth.AuthService;

/**
 * Sign-in, sign-up and logout through AuthService, off the caller's thread. The listeners are
 * called on the worker thread.
 */
public class AuthFacet {

    /**
     * The application context from KiwiSDK, used to look up AuthService on each call.
     */
    private final Context context;

    public AuthFacet(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * onSuccess for SUCCESS and SUCCESS_CREDENTIAL_NOT_VALIDATED (both come with the account
     * profile), onError for every other status.
     */
    public void signInWithMsisdnAndPincode(final long msisdn, final Carrier carrier, final String pincode,
                                           final MsisdnPinAuthenticationSignInListener listener) {
        AsyncExecutor.submit(() -> {
            // An exception thrown by AuthService is not caught here, so neither callback runs for
            // it.
            SignInResponse response = AuthService.getInstance(context).signInWithMsisdnAndCarrier(msisdn, carrier, pincode);
            if (response.getSignInResultStatus() == SignInResultStatus.SUCCESS
                    || response.getSignInResultStatus() == SignInResultStatus.SUCCESS_CREDENTIAL_NOT_VALIDATED) {
                listener.onSuccess(response);
            } else {
                listener.onError(response);
            }
            return null;
        });
    }

    public void signUpWithMsisdnAndPincode(final long msisdn, final Carrier carrier, final String pincode,
                                           final MsisdnPinAuthenticationSignUpListener listener) {
        AsyncExecutor.submit(() -> {
            SignUpResponse response = AuthService.getInstance(context).signUpWithMsisdnAndCarrier(msisdn, carrier, pincode);
            // Sign-up has a single success status, where sign-in has two; anything other than
            // SUCCESS goes to onError.
            if (response.getSignUpResultStatus() == SignUpResultStatus.SUCCESS) {
                listener.onSuccess(response);
            } else {
                listener.onError(response);
            }
            return null;
        });
    }

    /**
     * The caller gets the status only by reading the Future, and get() blocks the caller's thread
     * until AuthService has answered.
     */
    public Future<LogoutResultStatus> logout() {
        return AsyncExecutor.submit(() -> AuthService.getInstance(context).logout());
    }
}
