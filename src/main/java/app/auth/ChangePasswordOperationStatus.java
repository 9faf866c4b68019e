/*
 * Status values that a ChangePasswordResponseBody carries for a password change.
 */
package app.auth;

public enum ChangePasswordOperationStatus {
    SUCCESS,
    ERROR_INVALID_TOKEN,
    ERROR_MISSING_NEW_PASSWORD
}
