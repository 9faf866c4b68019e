package com.drabeza.kiwi.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.auth.NotificationOpener;

/**
 * Target of a push notification's tap: opens it as the push asks.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationOpener.openNotification(context.getApplicationContext(), intent);
    }
}
