/*
 * Results a sign-up can report, read from SignUpResponseBody's status.
 */
package app.auth;

public enum SignUpOperationStatus {
    SUCCESS,
    ERROR_INVALID_CREDENTIAL,
    ERROR_CREDENTIAL_ALREADY_EXISTS,
    ERROR_UNKNOWN
}
