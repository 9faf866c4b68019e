package app.auth;

import android.content.Context;

import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.RequestHandler;
import com.drabeza.kiwi.sdk.util.http.Response;

/**
 * The request for a call to the Kiwi servers: it carries the application key and, once signed
 * in, the stored auth token. A token the server hands back is stored for the next calls.
 */
public class RequestFactory {

    private static final String AUTH_TOKEN = "X-Kiwi-Auth-Token";

    public static Request create(final Context context, String description, String url) {
        Headers headers = Headers.create().withApplicationKey(EndpointResolver.getInstance(context).getApplicationKey());
        String token = AuthTokenStore.getInstance(context).getToken();
        if (token != null) {
            headers.put(AUTH_TOKEN, token);
        }
        return new Request(description, url) {
            @Override
            protected <T> T handleResult(Response response, RequestHandler<T> requestHandler) {
                String newToken = response.retrieveHeader(AUTH_TOKEN);
                if (newToken != null) {
                    AuthTokenStore.getInstance(context).setToken(newToken);
                }
                return super.handleResult(response, requestHandler);
            }
        }.withHeaders(headers);
    }
}
