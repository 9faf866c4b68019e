/*
 * Fixes StatusResponseBody's generic status to ResendConfirmationOperationStatus, so getStatus
 * returns that enum.
 */
package app.auth;

public class ResendConfirmationResponseBody extends StatusResponseBody<ResendConfirmationOperationStatus> {
}
