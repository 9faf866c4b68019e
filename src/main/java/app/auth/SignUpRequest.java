/*
 * Passes itself as CredentialRequest's type parameter and adds no fields.
 */
package app.auth;

public class SignUpRequest extends CredentialRequest<SignUpRequest> {
}
