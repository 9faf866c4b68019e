/*
 * Checks and requests Android runtime permissions for one Activity, using each Permission's
 * toString as the platform permission name. Every request goes out under the same fixed request
 * code. The activity must forward its own onRequestPermissionsResult call here. Results for that
 * code are mapped back to Permission values and handed to the listener. The class can also open
 * the app's system settings page so a permission can be granted manually.
 */
package com.drabeza.carrierbilling.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of runtime permissions.
 */
public class AppRuntimePermissions implements RuntimePermissions {
    /**
     * Tags every request made here; onRequestPermissionsResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_CODE = 232;

    private final Activity activity;

    @NonNull
    public static AppRuntimePermissions newInstance(@NonNull final Activity activity) {
        return new AppRuntimePermissions(activity);
    }

    public AppRuntimePermissions(@NonNull final Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean hasPermission(@NonNull final Permission permission) {
        // Asks the platform on each call with no caching, so grants or revocations made in
        // settings show up immediately.
        return (ContextCompat.checkSelfPermission(activity, permission.toString()) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void checkRationaleAndRequestPermission(@NonNull final Permission permission)
            throws ShouldShowRequestPermissionRationaleException {
        // When the platform says a rationale should be shown, nothing is requested and the
        // exception is thrown instead; requestPermission can be called afterwards to ask without
        // this check.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.toString())) {
            throw new ShouldShowRequestPermissionRationaleException();
        } else {
            requestPermission(permission);
        }
    }

    @Override
    public void requestPermission(@NonNull final Permission permission) {
        requestPermissions(permission);
    }

    @Override
    public void requestPermissions(@NonNull final Permission... permissions) {
        // Builds a parallel string array so that permissions[i] becomes permissionStrings[i];
        // every permission is sent, including ones already granted.
        final String[] permissionStrings = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            permissionStrings[i] = permissions[i].toString();
        }
        ActivityCompat.requestPermissions(activity, permissionStrings, REQUEST_CODE);
    }

    @Override
    public void requestNotGrantedPermissions(@NonNull final Permission... permissions) {
        // Only permissions not yet granted are requested. When all are granted, nothing is
        // requested.
        final List<String> denied = new ArrayList<String>();
        for (Permission permission : permissions) {
            if (!hasPermission(permission)) {
                denied.add(permission.toString());
            }
        }

        final String[] permissionStrings = denied.toArray(new String[denied.size()]);
        if (permissionStrings.length > 0) {
            ActivityCompat.requestPermissions(activity, permissionStrings, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults,
                                           @NonNull final RequestPermissionListener listener) {
        if (requestCode == REQUEST_CODE) {
            final List<PermissionResult> requestResults = new ArrayList<PermissionResult>();
            // Pairs permissions[i] with grantResults[i]; when the request is cancelled the
            // platform passes empty arrays, and the listener then gets an empty list.
            for (int i = 0; i < grantResults.length; i++) {
                final Permission permission = Permission.fromString(permissions[i]);
                final boolean permitted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

                final PermissionResult result = new PermissionResult(permission, permitted);
                requestResults.add(result);
            }

            listener.onRequestPermissionsResult(requestResults);
        }
    }

    @Override
    public void showApplicationsDetailsSettings() {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package URI for this app, which the details-settings action uses to pick the
        // page to open.
        final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
