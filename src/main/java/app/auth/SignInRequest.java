package app.auth;

/**
 * The flag marks a credential the caller has already validated.
 */
public class SignInRequest extends CredentialRequest<SignInRequest> {

    private Boolean preValidated;

    public SignInRequest withFlag(Boolean preValidated) {
        this.preValidated = preValidated;
        return this;
    }

    public Boolean getPreValidated() {
        return preValidated;
    }
}
