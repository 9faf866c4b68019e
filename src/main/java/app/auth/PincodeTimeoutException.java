package app.auth;

/**
 * No pincode arrived within the time given to wait for it.
 */
public class PincodeTimeoutException extends Exception {
}
