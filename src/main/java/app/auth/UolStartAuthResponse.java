/*
 * Reply to the authentication start call, holding a status, a status message and an auth url. The
 * static unmarshaller fills it from JSON, and there are no setters.
 */
package app.auth;

import com.drabeza.kiwi.sdk.auth.uol.model.to.UolStartAuthenticationResultStatusTO;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

@KeepGettersSetters
public class UolStartAuthResponse {

    /**
     * One parser instance bound to UolStartAuthResponse.class, shared by every caller.
     */
    public static final ResponseBodyUnmarshaller<UolStartAuthResponse> responseBodyUnmarshaller =
            new JsonBodyUnmarshaller<>(UolStartAuthResponse.class);

    private UolStartAuthenticationResultStatusTO status;
    private String statusMessage;
    private String authUrl;

    public UolStartAuthenticationResultStatusTO getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes even when null: no message and no url print as
        // statusMessage='null', authUrl='null'.
        return "UolStartAuthResponse{status=" + status + ", statusMessage='" + statusMessage
                + "', authUrl='" + authUrl + "'}";
    }
}
