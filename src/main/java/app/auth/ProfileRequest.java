/*
 * Request body naming which part of the profile to fetch; the scope is fixed at construction.
 */
package app.auth;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

@KeepGettersSetters
public class ProfileRequest {

    private final ProfileScope scope;

    public ProfileRequest(ProfileScope scope) {
        this.scope = scope;
    }

    public ProfileScope getScope() {
        return scope;
    }
}
