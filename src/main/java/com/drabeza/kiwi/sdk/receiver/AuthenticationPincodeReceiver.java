package com.drabeza.kiwi.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.auth.PincodeService;

/**
 * Registered with LocalBroadcastManager for "KIWI_PIN_CODE_RECEIVER" while a pincode is awaited;
 * hands the pincode of the broadcast to PincodeService, which ends the wait.
 */
public class AuthenticationPincodeReceiver extends BroadcastReceiver {

    public static final String EXTRA_PINCODE = "pincode";

    @Override
    public void onReceive(Context context, Intent intent) {
        PincodeService.getInstance(context).onPincodeReceived(intent.getStringExtra(EXTRA_PINCODE));
    }
}
