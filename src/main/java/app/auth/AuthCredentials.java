package app.auth;

/**
 * A credential to authenticate with: the key that names it, the secret that proves it and the
 * language for messages the servers send about it.
 */
public abstract class AuthCredentials {

    private final String credentialKey;
    private final String credentialSecret;
    private final String language;

    protected AuthCredentials(String credentialKey, String credentialSecret, String language) {
        this.credentialKey = credentialKey;
        this.credentialSecret = credentialSecret;
        this.language = language;
    }

    /**
     * Key and secret are both needed; an empty one counts as missing.
     */
    public boolean isValid() {
        return isPresent(credentialKey) && isPresent(credentialSecret);
    }

    static boolean isPresent(String value) {
        return value != null && !value.isEmpty();
    }

    public String getCredentialKey() {
        return credentialKey;
    }

    public String getCredentialSecret() {
        return credentialSecret;
    }

    public String getLanguage() {
        return language;
    }
}
