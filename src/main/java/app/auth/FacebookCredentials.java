package app.auth;

/**
 * A Facebook access token; the token is the credential key and there is no secret.
 */
public class FacebookCredentials extends AuthCredentials {

    public FacebookCredentials(String accessToken) {
        super(accessToken, null, null);
    }

    @Override
    public boolean isValid() {
        return isPresent(getCredentialKey());
    }
}
