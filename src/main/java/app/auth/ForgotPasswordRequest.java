/*
 * Request body holding only the email, set through a fluent setter that returns this.
 */
package app.auth;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

@KeepGettersSetters
public class ForgotPasswordRequest {

    private String email;

    public ForgotPasswordRequest withEmail(String email) {
        this.email = email;
        return this;
    }

    public String getEmail() {
        return email;
    }
}
