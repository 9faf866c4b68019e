/*
 * Starts a TIM authentication flow and later decodes its result. startAuthFlow posts the stored
 * install id and user id, the subscription id and a caller-supplied hash to the start endpoint. It
 * maps the reply to an SDK status, an auth URL and a message. parseAuthResult reads the status and
 * message from a kwauth result URI. Exceptions raised inside either public method are logged and
 * returned as error statuses rather than thrown. One lazily created instance shares the context,
 * endpoint resolver and settings store.
 */
package app.auth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drabeza.kiwi.sdk.api.model.auth.tim.TimAuthenticationFlowResult;
import com.drabeza.kiwi.sdk.api.model.auth.tim.TimAuthenticationFlowResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.tim.TimStartAuthenticationResponse;
import com.drabeza.kiwi.sdk.api.model.auth.tim.TimStartAuthenticationStatus;
import com.drabeza.kiwi.sdk.auth.tim.model.to.TimStartAuthenticationOperationStatusTO;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Map;

public final class TimAuthenticator {

    private static final String LOG_TAG = "KIWI_SDK";
    private static final String AUTH_URI_SCHEME = "kwauth";
    private static final String PARAM_STATUS = "status";
    private static final String PARAM_STATUS_MESSAGE = "status_message";

    private static TimAuthenticator instance;
    private final Context context;
    private final EndpointResolver serverConfig;
    private final LocalSettingsStore userInfoStore;

    /**
     * Synchronized so that concurrent first calls create only one instance; the context from the
     * first call is kept and contexts passed later are ignored.
     */
    public static synchronized TimAuthenticator getInstance(@NonNull final Context context) {
        if (instance == null) {
            instance = new TimAuthenticator(context);
        }
        return instance;
    }

    private TimAuthenticator(@NonNull final Context context) {
        this.context = context;
        this.serverConfig = EndpointResolver.getInstance(context);
        this.userInfoStore = LocalSettingsStore.getInstance(context);
    }

    /**
     * The hash is sent as the request's userId, and the stored user id as loginUserId. There are
     * four outcomes. A successful HTTP reply with a parsed body gives the mapped status, URL and
     * message. A body that cannot be parsed gives ERROR_PARSING_SERVER_RESPONSE. A non-success
     * HTTP code gives ERROR_CONNECTION_FAILURE. Any exception gives UNKNOWN_ERROR. The three error
     * results carry an empty string as the auth URL.
     */
    public TimStartAuthenticationResponse startAuthFlow(long subscriptionId, @NonNull String hash) {
        KLog.i(this, LOG_TAG, "About to start tim authentication flow");
        try {
            StartTimAuthRequest startAuthRequest = new StartTimAuthRequest.StartTimAuthRequestBuilder()
                    .withAppInstallId(userInfoStore.getClientInfo().getAppInstallId())
                    .withSubscriptionId(String.valueOf(subscriptionId))
                    .withUserId(hash)
                    .withLoginUserId(userInfoStore.getClientInfo().getUserId())
                    .build();
            Response response = RequestFactory.create(context, "start-tim-auth",
                            new BasicUrlBuilder(serverConfig.getEndpoint(ServiceEndpoint.START_TIM_AUTHENTICATION)).build())
                    .withBody(startAuthRequest, StartTimAuthRequest.marshaller, CompressPolicy.GZIP_IF_BETTER)
                    .doPost(new BasicRequestHandler());
            if (response.isSuccessful()) {
                // A null result here is treated as a body that could not be read, and the raw body
                // text is logged.
                StartTimAuthResponse startTimAuthResponse = response.body().asCustom(StartTimAuthResponse.unmarshaller);
                if(startTimAuthResponse != null) {
                    KLog.i(this, LOG_TAG, "Start tim authentication flow request completed. Response was " + startTimAuthResponse.getStatus());
                    return new TimStartAuthenticationResponse(toSdkStatus(startTimAuthResponse.getStatus()), startTimAuthResponse.getAuthUrl(), startTimAuthResponse.getStatusMessage());
                } else {
                    KLog.e(this, LOG_TAG, "Error parsing response sent after start tim authentication flow call. Response: " + response.body().asString());
                    return new TimStartAuthenticationResponse(TimStartAuthenticationStatus.ERROR_PARSING_SERVER_RESPONSE, "", "Error parsing server response");
                }
            } else {
                KLog.e(this, LOG_TAG, "Could not request to server to start tim authentication flow. Error code: " + response.code());
                return new TimStartAuthenticationResponse(TimStartAuthenticationStatus.ERROR_CONNECTION_FAILURE, "", "Server connection failure");
            }
        } catch(Exception e) {
            KLog.e(this, LOG_TAG, "Unknown error while trying to start tim authentication flow", e);
            return new TimStartAuthenticationResponse(TimStartAuthenticationStatus.UNKNOWN_ERROR, "", "Unknown error");
        }
    }

    /**
     * A null status becomes SERVER_ERROR_UNEXPECTED_RESPONSE. The four listed server statuses map
     * one-to-one. Any constant without a case leaves the switch and gets the same
     * unexpected-response status.
     */
    private TimStartAuthenticationStatus toSdkStatus(@Nullable TimStartAuthenticationOperationStatusTO status) {
        if(status == null) return TimStartAuthenticationStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
        switch(status) {
            case UNKNOWN_ERROR: return TimStartAuthenticationStatus.SERVER_UNKNOWN_ERROR;
            case SUCCESS: return TimStartAuthenticationStatus.SUCCESS;
            case INVALID_PARAMETERS: return TimStartAuthenticationStatus.SERVER_ERROR_INVALID_PARAMETERS;
            case MISSING_CONFIGURATION: return TimStartAuthenticationStatus.SERVER_ERROR_MISSING_CONFIGURATION;
        }
        return TimStartAuthenticationStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
    }

    /**
     * An InvalidResultUriException, raised for a missing status or a parser error, yields
     * INVALID_RESULT_URI with the exception message appended. Any other exception yields
     * UNKNOWN_ERROR. For example, params {status: "1", status_message: "ok"} produce SUCCESS with
     * the message "ok".
     */
    @NonNull
    public TimAuthenticationFlowResult parseAuthResult(URI uri) {
        KLog.i(this, LOG_TAG, "Starting parsing tim auth result" + uri);
        try {
            Map<String, String> params = this.extractUriParams(uri);
            TimAuthenticationFlowResult result = this.buildAuthResult(params);
            KLog.i(this, LOG_TAG, "Parsed URI successfully into: " + result);
            return result;
        } catch (InvalidResultUriException e) {
            KLog.e(this, LOG_TAG, "Invalid URI sent", e);
            return new TimAuthenticationFlowResult.Builder().withStatus(TimAuthenticationFlowResultStatus.INVALID_RESULT_URI).withStatusMessage("Invalid uri sent: " + e.getMessage()).build();
        } catch (Exception unknown) {
            KLog.e(this, LOG_TAG, "Unexpected error while trying to parse authentication result URI", unknown);
            return new TimAuthenticationFlowResult.Builder().withStatus(TimAuthenticationFlowResultStatus.UNKNOWN_ERROR)
                    .withStatusMessage("Unexpected error while trying to parse authentication result URI").build();
        }
    }

    /**
     * The status string goes through TimResultCode.fromCode. Non-numeric or unmatched codes come
     * back null, and toAuthStatus turns null into UNKNOWN_ERROR. For example, status "abc" or
     * "200" both give UNKNOWN_ERROR.
     */
    private TimAuthenticationFlowResult buildAuthResult(@NonNull final Map<String, String> params) {
        TimResultCode resultCode = TimResultCode.fromCode(params.get(PARAM_STATUS));
        return new TimAuthenticationFlowResult.Builder().withStatus(TimResultCode.toAuthStatus(resultCode))
                .withStatusMessage(extractStatusMessage(params)).build();
    }

    private String extractStatusMessage(Map<String, String> params) {
        String status = params.get(PARAM_STATUS_MESSAGE);
        return status == null ? "Unexpected status message: " + status : status;
    }

    /**
     * The parser is given the kwauth scheme. An empty map or one without a status key is rejected
     * here, so buildAuthResult always receives a status entry. Parser exceptions are rewrapped
     * with the same message so that parseAuthResult reports them as INVALID_RESULT_URI. An
     * UnsupportedEncodingException reaches the generic catch and becomes UNKNOWN_ERROR.
     */
    private Map<String, String> extractUriParams(URI uri) throws UnsupportedEncodingException, InvalidResultUriException {
        try {
            Map<String, String> params = UriParamParser.parse(uri, AUTH_URI_SCHEME);
            if (params.isEmpty() || !params.containsKey(PARAM_STATUS)) {
                throw new InvalidResultUriException("Missing status parameter inside URI. Could not parse result");
            }
            return params;
        } catch (UriParamParser.UriParseException e) {
            throw new InvalidResultUriException(e.getMessage());
        }
    }
}
