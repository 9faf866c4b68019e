/*
 * Response body of a credential check, holding a status and a message; it has getters but no
 * setters.
 */
package app.auth;

import com.drabeza.kiwi.sdk.auth.model.to.CheckCredentialStatusTO;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

@KeepGettersSetters
public class CheckCredentialResponseBody {

    private CheckCredentialStatusTO status;
    private String message;

    public CheckCredentialStatusTO getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
