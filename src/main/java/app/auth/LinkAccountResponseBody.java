/*
 * Response body of an account link, adding the link operation status to the integration status
 * from IntegrationResponseBody.
 */
package app.auth;

public class LinkAccountResponseBody extends IntegrationResponseBody {

    private LinkAccountCredentialOperationStatus linkAccountCredentialOperationStatus;

    public LinkAccountCredentialOperationStatus getLinkAccountCredentialOperationStatus() {
        return linkAccountCredentialOperationStatus;
    }
}
