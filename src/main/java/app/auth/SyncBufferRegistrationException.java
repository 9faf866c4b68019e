/*
 * Checked exception with a message only, so callers must catch or declare it.
 */
package app.auth;

public class SyncBufferRegistrationException extends Exception {

    public SyncBufferRegistrationException(String message) {
        super(message);
    }
}
