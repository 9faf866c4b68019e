package com.drabeza.carrierbilling.permissions;

/**
 * Raised when the rationale of a permission must be shown before asking for it.
 */
public class ShouldShowRequestPermissionRationaleException extends Exception {
}
