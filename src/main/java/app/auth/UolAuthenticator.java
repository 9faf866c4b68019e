/*
 * Runs the UOL authentication flow. startUolAuth posts the stored install id and user id to the
 * start endpoint and returns a status, message and auth URL. parseAuthResult reads the status,
 * message and access token from a kwauth result URI. Exceptions raised inside either public method
 * are logged and returned as error statuses. A success status that arrives without an access token
 * is rejected as an invalid URI. getUriScheme returns the same scheme the parser requires.
 */
package app.auth;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.api.model.auth.uol.UolAuthenticationFlowResult;
import com.drabeza.kiwi.sdk.api.model.auth.uol.UolAuthenticationFlowResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.uol.UolStartAuthenticationFlowResponse;
import com.drabeza.kiwi.sdk.api.model.auth.uol.UolStartAuthenticationFlowStatus;
import com.drabeza.kiwi.sdk.auth.uol.model.to.UolStartAuthenticationResultStatusTO;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Map;

public class UolAuthenticator {

    private static final String LOG_TAG = "KIWI_SDK";
    private static final String AUTH_URI_SCHEME = "kwauth";
    private static final String PARAM_STATUS = "status";
    private static final String PARAM_STATUS_MESSAGE = "status_message";
    private static final String PARAM_ACCESS_TOKEN = "access_token";

    private static UolAuthenticator instance;

    private final Context context;
    private final LocalSettingsStore userInfoStore;
    private final EndpointResolver serverConfig;

    public UolAuthenticator(final Context context) {
        this.context = context;
        this.userInfoStore = LocalSettingsStore.getInstance(context);
        this.serverConfig = EndpointResolver.getInstance(context);
    }

    /**
     * Synchronized so concurrent first calls share one instance; the first caller's context is the
     * one kept.
     */
    public static synchronized UolAuthenticator getInstance(final Context context) {
        if (instance == null) {
            instance = new UolAuthenticator(context);
        }
        return instance;
    }

    /**
     * sendStartRequest has no try of its own, so exceptions from reading the client info, sending,
     * or unmarshalling all land here. They become UNKNOWN_ERROR with the exception message.
     */
    public UolStartAuthenticationFlowResponse startUolAuth() {
        KLog.i(this, LOG_TAG, "About to start UOL authentication flow");
        try {
            UserInfo clientInfo = userInfoStore.getClientInfo();
            UolStartAuthRequest uolStartAuthRequest = new UolStartAuthRequest(clientInfo.getAppInstallId(), clientInfo.getUserId());

            return sendStartRequest(uolStartAuthRequest);
        } catch(Exception e) {
            KLog.e(this, LOG_TAG, "Unexpected error happened while trying to start uol authentication flow. Error: " + e.getMessage());
            return new UolStartAuthenticationFlowResponse()
                    .withStatusMessage("Unknown error happened while trying to start uol authentication flow. Error: " + e.getMessage())
                    .withStatus(UolStartAuthenticationFlowStatus.UNKNOWN_ERROR);
        }
    }

    /**
     * A successful HTTP reply with a parsed body yields a status converted through
     * UolStartAuthenticationResultStatusTO.parseStatusTO, plus the server's message and auth URL.
     * An unparsable body yields SERVER_ERROR_PARSING_RESPONSE. A non-success reply yields
     * SERVER_ERROR_NETWORK_FAILURE with the HTTP code in the message. Neither error result sets an
     * auth URL.
     */
    private UolStartAuthenticationFlowResponse sendStartRequest(final UolStartAuthRequest uolStartAuthRequest) {
        Response response = RequestFactory.create(context, "uol-start-auth",
                        new BasicUrlBuilder(serverConfig.getEndpoint(ServiceEndpoint.UOL_START_AUTH)).build())
                .withBody(uolStartAuthRequest,
                        UolStartAuthRequest.requestTOJsonBodyMarshaller,
                        CompressPolicy.GZIP_IF_BETTER)
                .doPost(new BasicRequestHandler());
        if(response.isSuccessful()) {
            UolStartAuthResponse startAuthResponse = response.body().asCustom(UolStartAuthResponse.responseBodyUnmarshaller);
            if(startAuthResponse != null) {
                KLog.i(this, LOG_TAG, "Uol start auth request was completed. Response was " + startAuthResponse);
                return new UolStartAuthenticationFlowResponse()
                        .withStatus(UolStartAuthenticationResultStatusTO.parseStatusTO(startAuthResponse.getStatus()))
                        .withStatusMessage(startAuthResponse.getStatusMessage())
                        .withAuthUrl(startAuthResponse.getAuthUrl());
            } else {
                KLog.e(this, LOG_TAG, "Could not parse response from server on a uol start auth flow call");
                return new UolStartAuthenticationFlowResponse()
                        .withStatus(UolStartAuthenticationFlowStatus.SERVER_ERROR_PARSING_RESPONSE)
                        .withStatusMessage("Could not parse response from server on a sbt signUp call");
            }
        } else {
            KLog.e(this, LOG_TAG, "Error while trying to connect to server to start uol authentication flow. Error code = " + response.code());
            return new UolStartAuthenticationFlowResponse()
                    .withStatus(UolStartAuthenticationFlowStatus.SERVER_ERROR_NETWORK_FAILURE)
                    .withStatusMessage("Error while trying to connect to server to start uol authentication flow. Error code = " + response.code());
        }
    }

    /**
     * A UolInvalidResultUriException gives INVALID_RESULT_URI, and any other exception gives
     * UNKNOWN_ERROR. Both messages append only the exception message.
     */
    public UolAuthenticationFlowResult parseAuthResult(final URI uri) {
        try {
            // The result URI carries the access token, so it is not written to the log
            KLog.i(this, LOG_TAG, "Parsing UOL authentication result uri");

            final Map<String, String> params = extractUriParams(uri);
            UolAuthenticationFlowResult result = buildAuthResult(params);

            KLog.i(this, LOG_TAG, "Parsed URI successfully into: " + result);

            return result;
        } catch(UolInvalidResultUriException e) {
            KLog.e(this, LOG_TAG, "Invalid URI sent: " + e.getMessage());
            return new UolAuthenticationFlowResult()
                    .withStatus(UolAuthenticationFlowResultStatus.INVALID_RESULT_URI)
                    .withStatusMessage("Invalid URI sent: " + e.getMessage());
        } catch(Exception e) {
            KLog.e(this, LOG_TAG, "Unexpected error while trying to parse authentication result URI. Error: " +  e.getMessage());
            return new UolAuthenticationFlowResult()
                    .withStatus(UolAuthenticationFlowResultStatus.UNKNOWN_ERROR)
                    .withStatusMessage("Unexpected error while trying to parse authentication result URI. Error: " +  e.getMessage());
        }
    }

    /**
     * The status message and access token are copied as they are and may be null. The status code
     * goes through UolResultCode, so a non-numeric or unmatched code ends up as
     * SERVER_ERROR_PARSING_RESPONSE.
     */
    private UolAuthenticationFlowResult buildAuthResult(final Map<String, String> params) {
        UolResultCode resultCode = UolResultCode.fromCode(params.get(PARAM_STATUS));
        String statusMessage = params.get(PARAM_STATUS_MESSAGE);
        String accessToken = params.get(PARAM_ACCESS_TOKEN);

        final UolAuthenticationFlowResultStatus authResultStatus = UolResultCode.toAuthStatus(resultCode);
        return new UolAuthenticationFlowResult()
                .withStatus(authResultStatus)
                .withStatusMessage(statusMessage)
                .withAccessToken(accessToken);
    }

    /**
     * Checks run in order: a missing status is rejected first, then a success status without a
     * token. For example, status "1" with no access_token throws, while status "100" without a
     * token is accepted. Parser exceptions are rewrapped so the caller reports INVALID_RESULT_URI.
     */
    private static Map<String, String> extractUriParams(final URI uri) throws UnsupportedEncodingException, UolInvalidResultUriException {
        try {
            final Map<String, String> params = UriParamParser.parse(uri, AUTH_URI_SCHEME);
            if (params.isEmpty() || !params.containsKey(PARAM_STATUS)) {
                throw new UolInvalidResultUriException("Missing status parameter inside URI. Could not parse result");
            } else if(isSuccessStatus(params) && params.get(PARAM_ACCESS_TOKEN) == null) {
                throw new UolInvalidResultUriException("Status said success, but missing access token inside URI.");
            }
            return params;
        } catch (UriParamParser.UriParseException e) {
            throw new UolInvalidResultUriException(e.getMessage());
        }
    }

    /**
     * Compares the raw parameter string with the text of SUCCESS's code, "1", by exact string
     * equality.
     */
    private static boolean isSuccessStatus(Map<String, String> params) {
        return UolResultCode.SUCCESS.getCode().toString().equals(params.get(PARAM_STATUS));
    }

    public String getUriScheme() {
        return AUTH_URI_SCHEME;
    }
}
