/*
 * Response body of a password reset request, typed to ForgotPasswordOperationStatus.
 */
package app.auth;

public class ForgotPasswordResponseBody extends StatusResponseBody<ForgotPasswordOperationStatus> {
}
