/*
 * Callback that receives either the registration id on success or notice that registration failed.
 */
package app.auth;

public interface PushRegistrationListener {

    void onRegistered(String registrationId);

    void onRegistrationFailed();
}
