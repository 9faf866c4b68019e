package com.drabeza.carrierbilling.permissions;

import java.util.List;

/**
 * Receives the results of a permission request.
 */
public interface RequestPermissionListener {

    void onRequestPermissionsResult(List<PermissionResult> permissionResults);
}
