/*
 * Response body of a password change, typed through StatusResponseBody to
 * ChangePasswordOperationStatus.
 */
package app.auth;

public class ChangePasswordResponseBody extends StatusResponseBody<ChangePasswordOperationStatus> {
}
