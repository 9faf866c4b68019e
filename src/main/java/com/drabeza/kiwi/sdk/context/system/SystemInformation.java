/*
 * Wraps an Android Context to check network connectivity and permissions.
 */
package com.drabeza.kiwi.sdk.context.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.auth.NetworkException;

public class SystemInformation {

    private final Context context;

    public SystemInformation(Context context) {
        this.context = context;
    }

    /**
     * Returns normally only when there is an active network that is connected; otherwise it throws
     * NetworkException.
     */
    public void assertConnectivity() throws NetworkException {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check has to
        // come before isConnected.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new NetworkException("The device is not connected.");
        }
    }

    public boolean checkPermission(String permission) {
        // checkCallingOrSelfPermission grants when either this app or the IPC caller holds the
        // permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
