/*
 * Status values that a ForgotPasswordResponseBody carries for a password reset request.
 */
package app.auth;

public enum ForgotPasswordOperationStatus {
    REQUEST_ACCEPTED,
    ERROR_MISSING_EMAIL,
    CREDENTIAL_NOT_FOUND
}
