/*
 * Immutable holder of one grant outcome. RequestPermissionListener receives these as a list.
 */
package com.drabeza.carrierbilling.permissions;

/**
 * Whether one requested permission was granted.
 */
public class PermissionResult {

    private final boolean mGranted;

    public PermissionResult(final Permission permission, final boolean granted) {
        mGranted = granted;
    }

    public boolean isGranted() {
        return mGranted;
    }
}
