/*
 * Checked exception that carries only a message.
 */
package app.auth;

public class DateTimeRetrievalException extends Exception {

    public DateTimeRetrievalException(String message) {
        super(message);
    }
}
