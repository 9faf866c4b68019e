/*
 * Adds the sign-up status to the fields inherited from IntegrationResponseBody.
 */
package app.auth;

public class SignUpResponseBody extends IntegrationResponseBody {

    private SignUpOperationStatus signUpOperationStatus;

    public SignUpOperationStatus getSignUpOperationStatus() {
        return signUpOperationStatus;
    }
}
