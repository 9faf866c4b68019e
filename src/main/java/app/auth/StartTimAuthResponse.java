/*
 * Reply to the authentication start call, parsed from JSON by the static unmarshaller into a
 * status, an auth url and a status message. It has no setters, so the values come only from
 * parsing.
 */
package app.auth;

import com.drabeza.kiwi.sdk.auth.tim.model.to.TimStartAuthenticationOperationStatusTO;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

@KeepGettersSetters
public class StartTimAuthResponse {

    /**
     * Bound to StartTimAuthResponse.class and shared by every caller that parses this reply.
     */
    public static final ResponseBodyUnmarshaller<StartTimAuthResponse> unmarshaller =
            new JsonBodyUnmarshaller<>(StartTimAuthResponse.class);

    private TimStartAuthenticationOperationStatusTO status;
    private String authUrl;
    private String statusMessage;

    public TimStartAuthenticationOperationStatusTO getStatus() {
        return status;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
