package com.drabeza.carrierbilling.permissions;

import android.Manifest;

/**
 * Runtime permissions the SDK asks for. toString() gives the Android permission name.
 */
public enum Permission {
    RECEIVE_SMS(Manifest.permission.RECEIVE_SMS);

    private final String mName;

    Permission(final String name) {
        mName = name;
    }

    public static Permission fromString(final String name) {
        for (Permission permission : values()) {
            if (permission.mName.equals(name)) {
                return permission;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mName;
    }
}
