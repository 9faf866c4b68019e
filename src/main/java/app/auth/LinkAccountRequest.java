/*
 * Credential request for linking an account; it adds no fields to CredentialRequest.
 */
package app.auth;

public class LinkAccountRequest extends CredentialRequest<LinkAccountRequest> {
}
