package app.auth;

public class EmailCredentials extends AuthCredentials {

    public EmailCredentials(String email, String password) {
        super(email, password, null);
    }

    /**
     * No request body has a field for confirmEmail, so it does not reach the servers.
     */
    public EmailCredentials(String email, String password, String language, boolean confirmEmail) {
        super(email, password, language);
    }
}
