/*
 * Base class of request bodies that send a credential together with the user id, install id and
 * language. Each subclass passes itself as T, as in LinkAccountRequest extends
 * CredentialRequest<LinkAccountRequest>. That way a chain of with-calls keeps the subclass type,
 * and the getters expose the collected values.
 */
package app.auth;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * Request body carrying a credential together with the local user and install ids. The fluent
 * setters return the concrete request type.
 */
@KeepGettersSetters
public abstract class CredentialRequest<T extends CredentialRequest<T>> {

    private String userId;
    private String appInstallId;
    private String credentialKey;
    private String credentialSecret;
    private String language;

    @SuppressWarnings("unchecked")
    private T self() {
        // The unchecked cast is sound only while each subclass names its own type as T. If a
        // subclass names another type, the erased cast passes here, and the mismatch surfaces as a
        // ClassCastException where the caller assigns the result.
        return (T) this;
    }

    public T withUserId(String userId) {
        this.userId = userId;
        return self();
    }

    public T withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return self();
    }

    public T withCredentialKey(String credentialKey) {
        this.credentialKey = credentialKey;
        return self();
    }

    public T withCredentialSecret(String credentialSecret) {
        this.credentialSecret = credentialSecret;
        return self();
    }

    public T withLanguage(String language) {
        this.language = language;
        return self();
    }

    public String getUserId() {
        return userId;
    }

    public String getAppInstallId() {
        return appInstallId;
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
