/*
 * Status values that a ProfileFetchResponse carries.
 */
package app.auth;

public enum ProfileOperationStatus {
    SUCCESS,
    ERROR_INVALID_TOKEN
}
