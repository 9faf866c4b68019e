/*
 * Posts a ProfileRequest as JSON to the fetch-profile url and parses the answer into a
 * ProfileFetchResponse. RequestFactory adds the stored auth token, so the answer depends on which
 * account is signed in. A token the server sends back replaces the stored one. fetch blocks the
 * calling thread until the response is handled.
 */
package app.auth;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.system.SystemInformation;
import com.drabeza.kiwi.sdk.profile.model.FetchProfileFailedException;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;

/**
 * Asks the Kiwi servers for the profile of the account the stored auth token belongs to.
 */
public class ProfileFetcher {

    private static ProfileFetcher instance;
    private final Context context;
    private final EndpointResolver endpointResolver;

    private final RequestBodyMarshaller<ProfileRequest> requestMarshaller = new JsonBodyMarshaller<>();
    private final ResponseBodyUnmarshaller<ProfileFetchResponse> responseUnmarshaller =
            new JsonBodyUnmarshaller<>(ProfileFetchResponse.class);

    private ProfileFetcher(Context context) {
        this.context = context;
        this.endpointResolver = EndpointResolver.getInstance(context);
    }

    public static synchronized ProfileFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileFetcher(context);
        }
        return instance;
    }

    /**
     * Offline gives NetworkException; an HTTP error or an unreadable answer gives
     * FetchProfileFailedException. Any status the server answers is returned as it is.
     */
    public ProfileFetchResponse fetch(ProfileRequest profileRequest) throws NetworkException, FetchProfileFailedException {
        // Checked first, so an offline device sends no request at all.
        new SystemInformation(context).assertConnectivity();
        Response response = RequestFactory.create(context, "fetch-profile",
                        new BasicUrlBuilder(endpointResolver.resolve(ServiceEndpoint.FETCH_PROFILE)).build())
                .withBody(profileRequest, requestMarshaller, CompressPolicy.GZIP_IF_BETTER)
                .doPost(new BasicRequestHandler());
        // A non-successful HTTP code stops here, before any parsing.
        if (!response.isSuccessful()) {
            throw new FetchProfileFailedException("Profile request failed. Error code: " + response.code());
        }
        // asCustom runs the JSON unmarshaller over the response body.
        ProfileFetchResponse profileFetchResponse = response.body().asCustom(responseUnmarshaller);
        if (profileFetchResponse == null) {
            throw new FetchProfileFailedException("Could not parse the profile response");
        }
        // ERROR_INVALID_TOKEN comes back as a normal result, so callers must check
        // getOperationStatus before they use the profile.
        return profileFetchResponse;
    }
}
