package app.auth;

/**
 * The URI that ends the TIM authentication flow cannot be read as a result.
 */
public class InvalidResultUriException extends Exception {

    public InvalidResultUriException(String message) {
        super(message);
    }
}
