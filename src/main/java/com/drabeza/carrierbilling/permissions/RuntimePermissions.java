/*
 * Separates permission checks from requests. The rationale-aware request can refuse by throwing,
 * and raw Android result arrays come back as PermissionResult objects handed to a listener.
 */
package com.drabeza.carrierbilling.permissions;

/**
 * Checks and requests runtime permissions.
 */
public interface RuntimePermissions {

    boolean hasPermission(Permission permission);

    /**
     * Throws instead of requesting when a rationale must be shown first, so the caller decides
     * what to do next.
     */
    void checkRationaleAndRequestPermission(Permission permission) throws ShouldShowRequestPermissionRationaleException;

    void requestPermission(Permission permission);

    void requestPermissions(Permission... permissions);

    void requestNotGrantedPermissions(Permission... permissions);

    /**
     * Takes the same requestCode, permissions and grantResults that Android delivers to an
     * Activity.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                    RequestPermissionListener listener);

    void showApplicationsDetailsSettings();
}
