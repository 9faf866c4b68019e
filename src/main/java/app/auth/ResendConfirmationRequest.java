/*
 * Fluent request body for resending a confirmation email. Each with-method stores one field and
 * returns the same object, so calls chain, and any field not set stays null.
 */
package app.auth;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

@KeepGettersSetters
public class ResendConfirmationRequest {

    private String email;
    private String language;

    public ResendConfirmationRequest withEmail(String email) {
        this.email = email;
        return this;
    }

    public ResendConfirmationRequest withLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public String getLanguage() {
        return language;
    }
}
