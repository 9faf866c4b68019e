package app.auth;

/**
 * A UOL xauth token; the token is the credential key and there is no secret.
 */
public class UolCredentials extends AuthCredentials {

    public UolCredentials(String xauthToken) {
        super(xauthToken, null, null);
    }

    @Override
    public boolean isValid() {
        return isPresent(getCredentialKey());
    }
}
