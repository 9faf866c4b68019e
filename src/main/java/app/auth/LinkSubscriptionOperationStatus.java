/*
 * The constant names match LinkSubscriptionWithAccountResultStatus, which ProfileSessionManager
 * converts to by name.
 */
package app.auth;

public enum LinkSubscriptionOperationStatus {
    LINKED,
    NOTHING_TO_LINK
}
