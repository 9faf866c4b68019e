package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.auth.msisdn.SendPincodeResponse;
import com.drabeza.kiwi.sdk.util.Carrier;

import java.util.concurrent.Future;

import app.auth.AsyncExecutor;
import app.auth.PincodeService;

public class MsisdnPinAuthFacet {

    private final Context context;

    public MsisdnPinAuthFacet(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * Asks for a pincode to be sent by SMS to the number on the carrier, off the caller's thread.
     */
    public Future<SendPincodeResponse> sendPincode(final long msisdn, final Carrier carrier) {
        return AsyncExecutor.submit(() -> PincodeService.getInstance(context).sendPincode(msisdn, carrier));
    }
}
