/*
 * Outcomes of a resend-confirmation call, carried as ResendConfirmationResponseBody's status.
 */
package app.auth;

public enum ResendConfirmationOperationStatus {
    SUCCESS,
    ERROR_MISSING_EMAIL,
    ERROR_CREDENTIAL_NOT_FOUND,
    ERROR_CREDENTIAL_ALREADY_VALIDATED,
    ERROR_UNKNOWN
}
