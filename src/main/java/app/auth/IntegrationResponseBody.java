package app.auth;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * Response body of an authentication call; each carries the integration status.
 */
@KeepGettersSetters
public abstract class IntegrationResponseBody {

    private AuthenticationIntegrationStatus authenticationIntegrationStatus;

    public AuthenticationIntegrationStatus getAuthenticationIntegrationStatus() {
        return authenticationIntegrationStatus;
    }
}
