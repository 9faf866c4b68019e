package app.auth;

/**
 * The URI that ends the UOL authentication flow cannot be read as a result.
 */
public class UolInvalidResultUriException extends Exception {

    public UolInvalidResultUriException(String message) {
        super(message);
    }
}
