/*
 * Immutable JSON request body: both fields are final and set only by the constructor. Getters are
 * the only way to read them, and the static marshaller is shared across all requests of this type.
 */
package app.auth;

import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

@KeepGettersSetters
public class UolStartAuthRequest {

    public static final RequestBodyMarshaller<UolStartAuthRequest> requestTOJsonBodyMarshaller = new JsonBodyMarshaller<>();

    private final String appInstallId;
    private final String userId;

    public UolStartAuthRequest(String appInstallId, String userId) {
        this.appInstallId = appInstallId;
        this.userId = userId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getUserId() {
        return userId;
    }
}
