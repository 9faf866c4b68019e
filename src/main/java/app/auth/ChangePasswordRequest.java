/*
 * Request body holding only the new password; the fluent setter returns the same object for
 * chaining.
 */
package app.auth;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

@KeepGettersSetters
public class ChangePasswordRequest {

    private String newPassword;

    public ChangePasswordRequest withNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
