package app.auth;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.api.model.AuthenticationPlatform;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.api.model.auth.CheckCredentialExistsStatus;
import com.drabeza.kiwi.sdk.api.model.auth.LinkAccountCredentialResponse;
import com.drabeza.kiwi.sdk.api.model.auth.LinkAccountCredentialResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.LogoutResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.RefreshTokenResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.SignInResponse;
import com.drabeza.kiwi.sdk.api.model.auth.SignInResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.SignInWithTokenResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.SignUpResponse;
import com.drabeza.kiwi.sdk.api.model.auth.SignUpResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.email.ChangePasswordResponse;
import com.drabeza.kiwi.sdk.api.model.auth.email.ChangePasswordStatus;
import com.drabeza.kiwi.sdk.api.model.auth.email.ForgotPasswordResponse;
import com.drabeza.kiwi.sdk.api.model.auth.email.ForgotPasswordResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.email.ReSendConfirmationEmailResponse;
import com.drabeza.kiwi.sdk.api.model.auth.email.ReSendConfirmationEmailResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.SendPincodeResponse;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.SendPincodeStatus;
import com.drabeza.kiwi.sdk.auth.model.to.CheckCredentialStatusTO;
import com.drabeza.kiwi.sdk.profile.model.FetchProfileFailedException;
import com.drabeza.kiwi.sdk.receiver.AuthenticationPincodeReceiver;
import com.drabeza.kiwi.sdk.util.Carrier;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.builder.UrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * <p>Integration point between the SDK and the Kiwi Servers.
 * <p>Enables clients to authenticate with an account through various available mechanisms.
 *
 * @see com.drabeza.kiwi.sdk.api.model.auth
 */
public class AuthService {


    /**
     * Tag passed to every log call in this class; it is static and not final, so one change would
     * affect all logging from every instance.
     */
    private static String logTag = "KIWI_SDK";


    /**
     * Context from the first getInstance call; it is handed to RequestFactory for each request and
     * to LocalBroadcastManager when the pincode receiver is registered and unregistered.
     */
    private final Context context;
    /**
     * Used only by signInWithToken, which fetches the full account profile to decide whether a new
     * token is accepted.
     */
    private final ProfileFetcher profileFetcher;
    /**
     * Maps each ServiceEndpoint constant to the base URL that a BasicUrlBuilder then extends or
     * builds unchanged.
     */
    private final EndpointResolver endpointResolver;
    /**
     * Holds the session token; refreshToken, changePassword and logout treat a null token as not
     * signed in, and signInWithToken sets a new token tentatively and restores the old one on
     * failure.
     */
    private final AuthTokenStore authTokenStore;
    /**
     * Receives the account profile after a sign-in with a success status; logout clears it
     * together with the token.
     */
    private final AccountProfileStore profileStore;
    /**
     * Gets the fetched profile after a successful token sign-in; its static helper also converts
     * the subscription link status during sign-in.
     */
    private final ProfileSessionManager sessionManager;
    /**
     * Source of the user id, app install id and device language that are copied into outgoing
     * requests.
     */
    private final LocalSettingsStore userInfoProvider;
    /**
     * Sends pincodes to a number and blocks while waiting for one in the two awaiting flows; it is
     * reset before each of those flows starts.
     */
    private final PincodeService pincodeService;
    /**
     * Singleton slot filled lazily by getInstance; it is public and non-final, so code outside the
     * class can read it or assign it directly.
     */
    public static AuthService instance;

    /**
     * Request marshallers, one per request body type, each turning its request object into the
     * JSON body of one POST; they are created with the singleton and reused for every call.
     */
    private RequestBodyMarshaller<SignInRequest> signInMarshaller =
            new JsonBodyMarshaller<>();

    private RequestBodyMarshaller<SignUpRequest> signUpMarshaller =
            new JsonBodyMarshaller<>();

    private RequestBodyMarshaller<LinkAccountRequest> linkAccountMarshaller =
            new JsonBodyMarshaller<>();

    private RequestBodyMarshaller<ForgotPasswordRequest> forgotPasswordMarshaller =
            new JsonBodyMarshaller<>();

    private RequestBodyMarshaller<ChangePasswordRequest> changePasswordMarshaller =
            new JsonBodyMarshaller<>();

    private RequestBodyMarshaller<ResendConfirmationRequest> resendConfirmationMarshaller =
            new JsonBodyMarshaller<ResendConfirmationRequest>();

    /**
     * Response unmarshallers, each bound to the body class it parses; every caller treats a null
     * result from asCustom as a body it could not read and reports a parsing status (NETWORK_ERROR
     * in the credential check).
     */
    private ResponseBodyUnmarshaller<SignInResponseBody> signInUnmarshaller =
            new JsonBodyUnmarshaller<>(SignInResponseBody.class);

    private ResponseBodyUnmarshaller<SignUpResponseBody> signUpUnmarshaller =
            new JsonBodyUnmarshaller<>(SignUpResponseBody.class);

    private ResponseBodyUnmarshaller<ForgotPasswordResponseBody> forgotPasswordUnmarshaller =
            new JsonBodyUnmarshaller<>(ForgotPasswordResponseBody.class);

    private ResponseBodyUnmarshaller<ChangePasswordResponseBody> changePasswordUnmarshaller =
            new JsonBodyUnmarshaller<>(ChangePasswordResponseBody.class);

    private ResponseBodyUnmarshaller<ResendConfirmationResponseBody> resendConfirmationUnmarshaller =
            new JsonBodyUnmarshaller<>(ResendConfirmationResponseBody.class);

    private ResponseBodyUnmarshaller<CheckCredentialResponseBody> checkCredentialUnmarshaller =
            new JsonBodyUnmarshaller<>(CheckCredentialResponseBody.class);

    private ResponseBodyUnmarshaller<LinkAccountResponseBody> linkAccountUnmarshaller =
            new JsonBodyUnmarshaller<>(LinkAccountResponseBody.class);


    /**
     * Private, so instances come only from getInstance; each collaborator comes from its own
     * getInstance with the same context, so they all share the context given on the first call.
     */
    private AuthService(Context context) {
        this.context = context;
        userInfoProvider = LocalSettingsStore.getInstance(context);
        endpointResolver = EndpointResolver.getInstance(context);
        authTokenStore = AuthTokenStore.getInstance(context);
        profileStore = AccountProfileStore.getInstance(context);
        pincodeService = PincodeService.getInstance(context);
        sessionManager = ProfileSessionManager.getInstance(context);
        profileFetcher = ProfileFetcher.getInstance(context);
    }

    /**
     * Retrieves the instance of AuthService. 
     * @param androidContext The android application context
     * @return AuthService instance
     */
    public static synchronized AuthService getInstance(Context androidContext) {
        // The method is synchronized on the class, so two threads calling at once cannot each
        // build an instance; once it exists, the context passed by later callers is ignored.
        if (instance == null) {
            instance = new AuthService(androidContext);
        }
        return instance;
    }

    /*
     * Email authentication
     */

    /**
     * Initializes a new session using email and password.
     * @param email Email of the account
     * @param password Password for corresponding email
     * @return SignInResponse which indicates SignInResultStatus and, if logged in successfully profile info and AuthenticationIntegrationStatus
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignInResultStatus
     */
    public SignInResponse signInWithEmail(String email, String password) {
        KLog.i(this, logTag, "About to sign in with email and password");
        // doSignIn sends the request with the pre-validated flag set to false; the two-argument
        // email credentials used here carry no device language, unlike the email sign-up below.
        return doSignIn(new EmailCredentials(email, password));
    }

    /**
     * Initializes a new session using email and password, sending the request flagged as pre-validated.
     * @param email Email of the account
     * @param password Password for corresponding email
     * @return SignInResponse which indicates SignInResultStatus and, if logged in successfully profile info and AuthenticationIntegrationStatus
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignInResultStatus
     */
    public SignInResponse signInWithEmailPreValidated(String email, String password) {
        KLog.i(this, logTag, "About to sign in with email and password");
        // Calls doSignInRequest directly with the flag true instead of going through doSignIn;
        // validation, status mapping and profile saving are otherwise the same as in
        // signInWithEmail.
        return doSignInRequest(new EmailCredentials(email, password), true);
    }

    /**
     * Initializes the signup process for a given email.
     * @param email Email address of account to be registered
     * @param password Password associated with email
     * @param confirmEmail whether to ask the user for email confirmation
     * @return SignUpResponse indicating status of the signup process as {@link com.drabeza.kiwi.sdk.api.model.auth.SignUpResultStatus SignUpResultStatus}
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignUpResultStatus
     */
    public SignUpResponse signUpWithEmail(String email, String password, boolean confirmEmail) {
        KLog.i(this, logTag, "About to sign up with email and password");
        // Device language is read outside any try, so an exception from the settings store
        // propagates to the caller instead of becoming a status; doSignUp later copies the
        // language into the request through getLanguage.
        String deviceLanguage = userInfoProvider.getUserInfo().getDeviceLanguage();
        return doSignUp(new EmailCredentials(email, password, deviceLanguage, confirmEmail));
    }


    /*
     *  Facebook authentication
     */

    /**
     * Initializes a new session using a Facebook access token.
     * @param facebookAccessToken User access token
     * @return SignInResponse indicating if request was valid
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignInResultStatus
     */
    public SignInResponse signInWithFacebook(String facebookAccessToken) {
        KLog.i(this, logTag, "About to sign in with Facebook");
        // The access token alone forms the credentials; doSignIn then decides through isValid
        // whether a request is sent at all.
        return doSignIn(new FacebookCredentials(facebookAccessToken));
    }

    /**
     * Initializes the sign up process for a given Facebook account.
     * @param facebookAccessToken User access token
     * @return SignUpResponse indicating if requested succeed
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignUpResultStatus
     */
    public SignUpResponse signUpWithFacebook(String facebookAccessToken) {
        KLog.i(this, logTag, "About to sign up with Facebook");
        // No device language is read for this sign-up, unlike the email and msisdn sign-ups, so
        // the request carries whatever getLanguage returns for these credentials.
        return doSignUp(new FacebookCredentials(facebookAccessToken));
    }

    /*
     * Uol authentication
     */

    /**
     * Initializes a new session using a Uol token.
     * @param xauthToken The xauthToken of the logged in user
     * @return SignInResponse which indicates SignInResultStatus and, if logged in successfully profile info and AuthenticationIntegrationStatus
     * @see  com.drabeza.kiwi.sdk.api.model.auth.SignInResultStatus
     */
    public SignInResponse signInWithUol(String xauthToken) {
        KLog.i(this, logTag, "About to sign in with Uol");
        // This token type only has a sign-in path in this class; there is no sign-up or link
        // method for it.
        return doSignIn(new UolCredentials(xauthToken));
    }

    /*
     *  Phone number authentication (SMS)
     */

    /**
     * Signs up with a mobile phone number and a pincode received by the user.
     * @param msisdn Mobile phone number for registering account
     * @param pinCode Pincode that was received by the user
     * @return SignUpResponse indicating if requested succeed
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignUpResultStatus
     */
    public SignUpResponse signUpWithMsisdn(Long msisdn, String pinCode) {
        KLog.i(this, logTag, "About to sign up with msisdn with pincode");
        String deviceLanguage = userInfoProvider.getUserInfo().getDeviceLanguage();
        // msisdn is a boxed Long, so a null number reaches the credentials constructor; doSignUp
        // checks isValid before building any request and returns INVALID_PARAMETERS if it fails.
        return doSignUp(new MsisdnCredentials(msisdn, pinCode, deviceLanguage));
    }

    /**
     * Signs up with a mobile phone number, its carrier and a pincode received by the user.
     * @param msisdn Mobile phone number for registering account
     * @param carrier Carrier of the phone number
     * @param pinCode Pincode that was received by the user
     * @return SignUpResponse indicating if request succeed
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignUpResultStatus
     */
    public SignUpResponse signUpWithMsisdnAndCarrier(Long msisdn, Carrier carrier, String pinCode) {
        KLog.i(this, logTag, "About to sign up with msisdn, carrier and pincode");
        String deviceLanguage = userInfoProvider.getUserInfo().getDeviceLanguage();
        // Same flow as signUpWithMsisdn, with the carrier also stored in the credentials object
        // before doSignUp reads its key, secret and language.
        return doSignUp(new MsisdnCredentials(msisdn, carrier, pinCode, deviceLanguage));
    }

    /**
     * Triggers to send a pincode to the user msisdn and awaits the pincode, which is delivered through the
     * {@link AuthenticationPincodeReceiver} broadcast, before signing up.
     * @param msisdn Mobile number for registering account
     * @param timeoutMillis Amount of time to wait for receiving the pincode
     * @return SignUpResponse indicating if request succeed
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignUpResultStatus
     */
    public SignUpResponse signUpWithMsisdnAwaitingPincode(Long msisdn, Integer timeoutMillis) {
        // Delegates with null send options, which are forwarded unchanged to
        // PincodeService.sendPincode.
        return signUpWithMsisdnAwaitingPincodeAndSendOptions(msisdn, timeoutMillis, null);
    }

    /**
     * Triggers to send a pincode to the user msisdn and awaits the pincode, which is delivered through the
     * {@link AuthenticationPincodeReceiver} broadcast, before signing up.
     * @param msisdn Mobile phone number for registering account
     * @param timeoutMillis Amount of time to wait for receiving the pincode
     * @param sendPincodeOptions Options passed along when asking for the pincode to be sent
     * @return SignUpResponse indicating if request succeed
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignUpResultStatus
     */
    public SignUpResponse signUpWithMsisdnAwaitingPincodeAndSendOptions(Long msisdn, Integer timeoutMillis, Integer sendPincodeOptions) {
        KLog.i(this, logTag, "About to sign up with msisdn, waiting for pincode");

        // Reset comes before the receiver is registered and the send is requested, so whatever it
        // clears belongs to earlier calls and not to the pincode this call asks for.
        pincodeService.reset();

        AuthenticationPincodeReceiver autoPincodeReceiver = new AuthenticationPincodeReceiver();
        // The receiver is registered before sendPincode so that a broadcast arriving right after
        // the send can already be caught; it only matches local broadcasts carrying this exact
        // action string, and both branches below unregister it.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(autoPincodeReceiver,
                new IntentFilter("KIWI_PIN_CODE_RECEIVER"));

        // sendPincodeOptions may be null, as it is when called from
        // signUpWithMsisdnAwaitingPincode; the send status decides whether to wait at all.
        SendPincodeResponse sendPincodeResponse = pincodeService.sendPincode(msisdn, sendPincodeOptions);
        KLog.i(this, logTag, "[Sign up] Asked to send pincode. Status: " +
                sendPincodeResponse);
        // Only SUCCESS leads to waiting; any other send status returns at once with
        // ERROR_HANDLING_CREDENTIAL_CONFIRMATION and no sign-up request is made.
        if (sendPincodeResponse.getSendPincodeStatus() == SendPincodeStatus.SUCCESS) {
            try {
                // Waits up to timeoutMillis for the pincode delivered through the receiver; a
                // timeout arrives as PincodeTimeoutException and is caught below.
                String pincode = pincodeService.waitForPincode(timeoutMillis);
                KLog.i(this, logTag, "[Sign up] Retrieved pincode");
                String deviceLanguage = userInfoProvider.getUserInfo().getDeviceLanguage();
                // The received pincode takes the place of one typed by the user, and the flow goes
                // on exactly as signUpWithMsisdn; the finally block runs only after doSignUp
                // returns, so the receiver stays registered during the network call.
                return doSignUp(new MsisdnCredentials(msisdn, pincode, deviceLanguage));

            } catch (PincodeTimeoutException e) {

                KLog.w(this, logTag, "[Sign up] Timeout reaching while waiting for pincode to arrive");
                // A timeout gives ERROR_TIMEOUT_WAITING_CREDENTIAL_CONFIRMATION with NONE
                // integration status, and no sign-up request is sent.
                return new SignUpResponse(
                        SignUpResultStatus.ERROR_TIMEOUT_WAITING_CREDENTIAL_CONFIRMATION,
                        AuthenticationIntegrationStatus.NONE);

            } finally {
                // Runs after a return, a timeout or any other exception inside the try, so the
                // receiver is removed on each way out of the waiting branch.
                LocalBroadcastManager.getInstance(this.context).unregisterReceiver(autoPincodeReceiver);
            }

        } else {
            // This branch lies outside the try, so it has to unregister the receiver itself before
            // returning.
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(autoPincodeReceiver);
            KLog.e(this, logTag, "[Sign up] Error asking for pincode to be sent. Status: " +
                    sendPincodeResponse.getSendPincodeStatus().name());
            // Unlike the timeout case, this response keeps the integration status reported by the
            // send response instead of NONE.
            return new SignUpResponse(
                    SignUpResultStatus.ERROR_HANDLING_CREDENTIAL_CONFIRMATION,
                    sendPincodeResponse.getAuthenticationIntegrationStatus());
        }
    }

    /**
     * Signs in with a mobile phone number and a pincode received by the user.
     * @param msisdn Mobile phone number of the account
     * @param pinCode Pincode that was received by the user
     * @return SignInResponse indicating if request succeed
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignInResultStatus
     */
    public SignInResponse signInWithMsisdn(Long msisdn, String pinCode) {
        KLog.i(this, logTag, "About to sign in with msisdn with pincode");
        String deviceLanguage = userInfoProvider.getUserInfo().getDeviceLanguage();
        // Device language goes into the credentials, but doSignInRequest copies only the
        // credential key and secret into the request, so it matters here only to isValid or to how
        // those two values are formed.
        return doSignIn(new MsisdnCredentials(msisdn, pinCode, deviceLanguage));
    }

    /**
     * Signs in with a mobile phone number, its carrier and a pincode received by the user.
     * @param msisdn Mobile phone number of the account
     * @param carrier Carrier of the phone number
     * @param pinCode Pincode that was received by the user
     * @return SignInResponse indicating if request succeed
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignInResultStatus
     */
    public SignInResponse signInWithMsisdnAndCarrier(Long msisdn, Carrier carrier, String pinCode) {
        KLog.i(this, logTag, "About to sign in with msisdn, carrier and pincode");
        String deviceLanguage = userInfoProvider.getUserInfo().getDeviceLanguage();
        // Same as signInWithMsisdn with the carrier added to the credentials object.
        return doSignIn(new MsisdnCredentials(msisdn, carrier, pinCode, deviceLanguage));
    }

    /**
     * Triggers to send a pincode to the user msisdn and awaits the pincode, which is delivered through the
     * {@link AuthenticationPincodeReceiver} broadcast, before signing in.
     * @param msisdn Mobile phone number of the account
     * @param timeoutMillis Amount of time to wait for receiving the pincode
     * @return SignInResponse indicating if request succeed
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignInResultStatus
     */
    public SignInResponse signInWithMsisdnAwaitingPincode(Long msisdn, Integer timeoutMillis) {
        // Delegates with null send options, forwarded unchanged to sendPincode.
        return signInWithMsisdnAwaitingPincodeAndSendOptions(msisdn, timeoutMillis, null);
    }

    /**
     * Triggers to send a pincode to the user msisdn and awaits the pincode, which is delivered through the
     * {@link AuthenticationPincodeReceiver} broadcast, before signing in.
     * @param msisdn Mobile phone number of the account
     * @param timeoutMillis Amount of time to wait for receiving the pincode
     * @param sendPincodeOptions Options passed along when asking for the pincode to be sent
     * @return SignInResponse indicating if request succeed
     * @see com.drabeza.kiwi.sdk.api.model.auth.SignInResultStatus
     */
    public SignInResponse signInWithMsisdnAwaitingPincodeAndSendOptions(Long msisdn, Integer timeoutMillis, Integer sendPincodeOptions) {
        KLog.i(this, logTag, "About to sign in with msisdn, waiting for pincode");

        // Mirrors the sign-up variant above: reset first, then register the receiver, then send,
        // so the reset never clears the pincode this call is waiting for.
        pincodeService.reset();

        AuthenticationPincodeReceiver autoPincodeReceiver = new AuthenticationPincodeReceiver();
        // Registered before the send so an early broadcast is not missed; the finally block and
        // the else branch both unregister it.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(autoPincodeReceiver,
                new IntentFilter("KIWI_PIN_CODE_RECEIVER"));

        SendPincodeResponse sendPincodeResponse = pincodeService.sendPincode(msisdn, sendPincodeOptions);
        KLog.i(this, logTag, "[Sign in] Asked to send pincode. Status: " +
                sendPincodeResponse);
        // Only a successful send leads to waiting; any other status returns
        // ERROR_HANDLING_CREDENTIAL_CONFIRMATION with the send response's integration status.
        if (sendPincodeResponse.getSendPincodeStatus() == SendPincodeStatus.SUCCESS) {
            try {

                // Waits up to timeoutMillis; a timeout is turned into
                // ERROR_TIMEOUT_WAITING_CREDENTIAL_CONFIRMATION with NONE integration status
                // below.
                String pincode = pincodeService.waitForPincode(timeoutMillis);
                KLog.i(this, logTag, "[Sign in] Retrieved pincode");
                String deviceLanguage = userInfoProvider.getUserInfo().getDeviceLanguage();
                // Continues as signInWithMsisdn with the received pincode; on a success status
                // doSignInRequest also saves the returned profile before this method returns.
                return doSignIn(new MsisdnCredentials(msisdn, pincode, deviceLanguage));

            } catch (PincodeTimeoutException e) {

                KLog.w(this, logTag, "[Sign In] Timeout reaching while waiting for pincode to arrive");
                return new SignInResponse(
                        SignInResultStatus.ERROR_TIMEOUT_WAITING_CREDENTIAL_CONFIRMATION,
                        AuthenticationIntegrationStatus.NONE);

            } finally {
                // Runs after doSignIn finishes or after any exception from the wait, so the
                // receiver is removed on every way out of the try.
                LocalBroadcastManager.getInstance(this.context).unregisterReceiver(autoPincodeReceiver);
            }

        } else {
            // Outside the try, so this branch unregisters the receiver on its own before logging
            // and returning.
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(autoPincodeReceiver);
            KLog.e(this, logTag, "[Sign In] Error asking for pincode to be sent. Status: " +
                    sendPincodeResponse.getSendPincodeStatus().name());
            return new SignInResponse(
                    SignInResultStatus.ERROR_HANDLING_CREDENTIAL_CONFIRMATION,
                    sendPincodeResponse.getAuthenticationIntegrationStatus());
        }
    }

    /**
     * Shared sign-in entry for every credential type; the only caller that sends a true flag goes
     * to doSignInRequest directly.
     */
    private SignInResponse doSignIn(AuthCredentials authCredentials) {
        return doSignInRequest(authCredentials, false);
    }

    /**
     * Order of work: validate the credentials, build the request from user info plus credentials,
     * POST it, parse and map the status, and for a success status record the subscription link
     * result and save the profile. Outcomes: INVALID_PARAMETERS before any request,
     * SERVER_ERROR_CONNECTION_FAILURE for a non-successful HTTP response,
     * SERVER_ERROR_PARSING_RESPONSE for a null body, UNKNOWN_ERROR for any exception.
     */
    private SignInResponse doSignInRequest(AuthCredentials authCredentials, Boolean preValidated) {
        // Invalid credentials never reach the network and never touch the stores.
        if (authCredentials.isValid()) {
            // User id and install id come from the local settings store, not from the credentials;
            // the preValidated Boolean is passed to withFlag unchanged.
            UserInfo userInfo = userInfoProvider.getUserInfo();
            SignInRequest signInRequest = new SignInRequest()
                    .withUserId(userInfo.getUserId())
                    .withAppInstallId(userInfo.getAppInstallId())
                    .withCredentialKey(authCredentials.getCredentialKey())
                    .withCredentialSecret(authCredentials.getCredentialSecret())
                    .withFlag(preValidated);

            // Catches Exception, so failures in endpoint resolution, marshalling, the HTTP call,
            // parsing and even in saving the profile all end as UNKNOWN_ERROR; a failed save
            // therefore reports UNKNOWN_ERROR even though the server accepted the sign-in.
            try {

                UrlBuilder builder = new BasicUrlBuilder(
                        endpointResolver.resolve(ServiceEndpoint.SIGN_IN));

                // doPost returns the Response only once the exchange is over, so this method
                // blocks the calling thread for the whole request.
                Response response = RequestFactory.create(this.context, "sign-in",
                        builder.build())
                        .withBody(signInRequest, signInMarshaller, CompressPolicy.GZIP_IF_BETTER)
                        .doPost(new BasicRequestHandler());

                // A non-successful response is never parsed; only its status code is logged.
                if (response.isSuccessful()) {
                    SignInResponseBody signInResponseBody = response.body().asCustom(signInUnmarshaller);
                    if (signInResponseBody != null) {
                        KLog.i(this, logTag, "SignIn request was completed. Response was " + signInResponseBody);
                        // The status comes from toSignInResultStatus, which turns a server success
                        // without a profile into SERVER_ERROR_UNEXPECTED_RESPONSE; the profile,
                        // possibly null, is attached either way.
                        SignInResponse signInResponse = new SignInResponse(
                                toSignInResultStatus(signInResponseBody),
                                signInResponseBody.getAuthenticationIntegrationStatus())
                                .withAccountProfile(signInResponseBody.getAccountProfile());

                        // Both success statuses count here; only then is the subscription link
                        // status set and the profile stored, and error statuses leave every store
                        // untouched.
                        if (signInResponse.getSignInResultStatus() == SignInResultStatus.SUCCESS
                                || signInResponse.getSignInResultStatus() == SignInResultStatus.SUCCESS_CREDENTIAL_NOT_VALIDATED) {

                            // The conversion is done by a static helper on ProfileSessionManager
                            // rather than in this class.
                            signInResponse.setLinkSubscriptionWithAccountResultStatus(
                                    ProfileSessionManager.toLinkSubscriptionResultStatus(signInResponseBody.getLinkSubscriptionOperationStatus()));

                            if (signInResponse.getAccountProfile() != null) {
                                KLog.i(this, logTag, "Saving account profile");
                                // The saved profile stays in AccountProfileStore until logout
                                // calls clear on it.
                                profileStore.save(signInResponse.getAccountProfile());
                            }
                        }

                        return signInResponse;

                    } else {
                        KLog.e(this, logTag, "Could not parse response from server on a signIn call");
                        return new SignInResponse(SignInResultStatus.SERVER_ERROR_PARSING_RESPONSE,
                                AuthenticationIntegrationStatus.NONE);
                    }
                } else {
                    KLog.e(this, logTag, "Error while trying to connect to server to sign in." +
                            "Error code = " + response.code());
                    return new SignInResponse(SignInResultStatus.SERVER_ERROR_CONNECTION_FAILURE,
                            AuthenticationIntegrationStatus.NONE);
                }

            } catch (Exception e) {
                KLog.e(this, logTag, "Unexpected error while making SignIn call. Error: " + e.getMessage());
                return new SignInResponse(SignInResultStatus.UNKNOWN_ERROR,
                        AuthenticationIntegrationStatus.NONE);
            }

        } else {
            KLog.e(this, logTag, "Error while making SignIn call. Invalid parameters");
            return new SignInResponse(SignInResultStatus.INVALID_PARAMETERS, AuthenticationIntegrationStatus.NONE);
        }
    }

    /**
     * Same shape as doSignInRequest but sends the credential language and no flag, and writes
     * nothing to the token or profile stores, so a successful sign-up leaves local session state
     * as it was.
     */
    private SignUpResponse doSignUp(AuthCredentials authCredentials) {
        // Invalid credentials return INVALID_PARAMETERS without building or sending a request.
        if (authCredentials.isValid()) {
            UserInfo userInfo = userInfoProvider.getUserInfo();
            SignUpRequest signUpRequest = new SignUpRequest()
                    .withUserId(userInfo.getUserId())
                    .withAppInstallId(userInfo.getAppInstallId())
                    .withCredentialKey(authCredentials.getCredentialKey())
                    .withCredentialSecret(authCredentials.getCredentialSecret())
                    .withLanguage(authCredentials.getLanguage());

            // Catches Exception, so endpoint, marshalling, network and parsing failures all become
            // UNKNOWN_ERROR.
            try {

                UrlBuilder builder = new BasicUrlBuilder(
                        endpointResolver.resolve(ServiceEndpoint.SIGN_UP));

                Response response = RequestFactory.create(this.context, "sign-up", builder.build())
                        .withBody(signUpRequest, signUpMarshaller, CompressPolicy.GZIP_IF_BETTER)
                        .doPost(new BasicRequestHandler());

                // A non-successful HTTP response gives SERVER_ERROR_CONNECTION_FAILURE with NONE
                // integration status; the body is not read.
                if (response.isSuccessful()) {
                    SignUpResponseBody signUpResponseBody = response.body().asCustom(signUpUnmarshaller);
                    if (signUpResponseBody != null) {
                        KLog.i(this, logTag, "SignUp request was completed. Response was " +
                                signUpResponseBody.getSignUpOperationStatus());
                        // Only the mapped status and the integration status are taken from the
                        // parsed body.
                        return new SignUpResponse(toSignUpResultStatus(signUpResponseBody),
                                signUpResponseBody.getAuthenticationIntegrationStatus());
                    } else {
                        KLog.e(this, logTag, "Could not parse response from server on a signUp call");
                        return new SignUpResponse(SignUpResultStatus.SERVER_ERROR_PARSING_RESPONSE,
                                AuthenticationIntegrationStatus.NONE);
                    }

                } else {
                    KLog.e(this, logTag, "Error while trying to connect to server to sign up." +
                            "Error code = " + response.code());
                    return new SignUpResponse(SignUpResultStatus.SERVER_ERROR_CONNECTION_FAILURE,
                            AuthenticationIntegrationStatus.NONE);
                }

            } catch (Exception e) {
                KLog.e(this, logTag, "Unexpected error while making SignUp call. Error: " + e.getMessage());
                return new SignUpResponse(SignUpResultStatus.UNKNOWN_ERROR,
                        AuthenticationIntegrationStatus.NONE);
            }

        } else {
            KLog.e(this, logTag, "Error while making SignUp call. Invalid parameters");
            return new SignUpResponse(SignUpResultStatus.INVALID_PARAMETERS, AuthenticationIntegrationStatus.NONE);
        }
    }

    /**
     * Both success values also require a profile: for example a body with SUCCESS and no profile
     * gives SERVER_ERROR_UNEXPECTED_RESPONSE, which doSignInRequest does not treat as success, so
     * nothing is saved. A null status or any value not listed also gives
     * SERVER_ERROR_UNEXPECTED_RESPONSE.
     */
    private SignInResultStatus toSignInResultStatus(SignInResponseBody signInResponseBody) {
        if (signInResponseBody.getSignInOperationStatus() != null) {
            switch (signInResponseBody.getSignInOperationStatus()) {
                case SUCCESS: {
                    if (signInResponseBody.getAccountProfile() != null) {
                        return SignInResultStatus.SUCCESS;
                    } else {
                        return SignInResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
                    }
                }
                case SUCCESS_CREDENTIAL_NOT_VALIDATED: {
                    if (signInResponseBody.getAccountProfile() != null) {
                        return SignInResultStatus.SUCCESS_CREDENTIAL_NOT_VALIDATED;
                    } else {
                        return SignInResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
                    }
                }
                // The error cases map one to one; some public names gain a SERVER_ prefix, others
                // keep the server's name.
                case ERROR_INVALID_CREDENTIAL:
                    return SignInResultStatus.SERVER_ERROR_INVALID_CREDENTIAL;
                case ERROR_CREDENTIAL_NOT_VALIDATED:
                    return SignInResultStatus.SERVER_ERROR_CREDENTIAL_NOT_VALIDATED;
                case ERROR_CREDENTIAL_EXPIRED:
                    return SignInResultStatus.ERROR_CREDENTIAL_EXPIRED;
                case ERROR_BLOCKED_BY_LIMIT:
                    return SignInResultStatus.ERROR_BLOCKED_BY_LIMIT;
                case ERROR_CREDENTIAL_DOES_NOT_EXIST:
                    return SignInResultStatus.ERROR_CREDENTIAL_DOES_NOT_EXIST;
                default:
                    return SignInResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
            }

        } else {
            return SignInResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
        }
    }

    /**
     * Null and unlisted values give SERVER_ERROR_UNEXPECTED_RESPONSE; the server's ERROR_UNKNOWN
     * becomes SERVER_UNKNOWN_ERROR, which is distinct from the UNKNOWN_ERROR that doSignUp returns
     * for a caught exception.
     */
    private SignUpResultStatus toSignUpResultStatus(SignUpResponseBody signUpResponseBody) {
        if (signUpResponseBody.getSignUpOperationStatus() != null) {
            switch (signUpResponseBody.getSignUpOperationStatus()) {
                case SUCCESS:
                    return SignUpResultStatus.SUCCESS;
                case ERROR_INVALID_CREDENTIAL:
                    return SignUpResultStatus.SERVER_ERROR_INVALID_CREDENTIAL;
                case ERROR_CREDENTIAL_ALREADY_EXISTS:
                    return SignUpResultStatus.SERVER_ERROR_CREDENTIAL_ALREADY_EXISTS;
                case ERROR_UNKNOWN:
                    return SignUpResultStatus.SERVER_UNKNOWN_ERROR;
                default:
                    return SignUpResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
            }
        } else {
            return SignUpResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
        }
    }

    /**
     * ERROR_INVALID_CREDENTIAL has no value of its own and is reported as SERVER_UNKNOWN_ERROR,
     * the same value doLinkAccountCredential returns for a caught exception; null and unlisted
     * values give SERVER_ERROR_UNEXPECTED_RESPONSE.
     */
    private LinkAccountCredentialResultStatus toLinkAccountResultStatus(LinkAccountResponseBody linkAccountResponseBody) {
        if (linkAccountResponseBody.getLinkAccountCredentialOperationStatus() != null) {
            switch (linkAccountResponseBody.getLinkAccountCredentialOperationStatus()) {
                case SUCCESS:
                    return LinkAccountCredentialResultStatus.SUCCESS;
                case ERROR_INVALID_TOKEN:
                    return LinkAccountCredentialResultStatus.ERROR_INVALID_TOKEN;
                case ERROR_CREDENTIAL_ALREADY_USED:
                    return LinkAccountCredentialResultStatus.ERROR_CREDENTIAL_ALREADY_USED;
                case ERROR_INVALID_CREDENTIAL:
                    return LinkAccountCredentialResultStatus.SERVER_UNKNOWN_ERROR;
                case ERROR_ACCOUNT_ALREADY_HAS_CREDENTIAL_FOR_PLATFORM:
                    return LinkAccountCredentialResultStatus.ERROR_ACCOUNT_ALREADY_HAS_CREDENTIAL_FOR_PLATFORM;
                default:
                    return LinkAccountCredentialResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
            }
        } else {
            return LinkAccountCredentialResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
        }
    }

    /*
     *  Authentication with Token methods
     */

    /**
     * Initializes a session for the given authentication token. The token is stored and the account profile is
     * fetched with it; if that fails, the previous token is restored.
     * @param authenticationToken Must not be null or blank.
     * @return SignInWithTokenStatus which indicates result of status and logged in status.
     * @see SignInWithTokenResultStatus
     */
    public SignInWithTokenResultStatus signInWithToken(String authenticationToken) {
        // A null, empty or whitespace-only token returns INVALID_TOKEN without touching the store;
        // for example "  " trims to empty and is rejected.
        if (authenticationToken != null && !authenticationToken.trim().isEmpty()) {
            // Kept so that each failure branch can put it back; it can be null when no session
            // existed, and restoring then passes that null back to setToken.
            String previousToken = authTokenStore.getToken();

            // The same token as the stored one returns SUCCESS_ALREADY_LOGGED_TO_TOKEN with no
            // network call and no profile refresh.
            if (authenticationToken.equals(previousToken)) {
                KLog.d(this, logTag, "Already logged to sent authenticationToken");
                return SignInWithTokenResultStatus.SUCCESS_ALREADY_LOGGED_TO_TOKEN;
            }

            // The store holds the new token while the profile is fetched; every handled failure
            // below restores previousToken.
            authTokenStore.setToken(authenticationToken);

            try {
                // Success needs a non-null response, a SUCCESS operation status and a non-null
                // profile; a missing piece restores the old token and reports INVALID_TOKEN.
                ProfileFetchResponse profileFetchResponse = profileFetcher.fetch(new ProfileRequest(ProfileScope.ACCOUNT_ALL));
                // Calling equals on the constant keeps a null operation status from throwing; such
                // a status just fails the test.
                if (profileFetchResponse != null &&
                        ProfileOperationStatus.SUCCESS.equals(profileFetchResponse.getOperationStatus())
                        && profileFetchResponse.getAccountProfile() != null) {
                    KLog.i(this, logTag, "Logged in successfully to token");
                    // Only this path hands the profile to the session manager; this method does
                    // not write the profile store directly.
                    sessionManager.updateAccountProfile(profileFetchResponse.getAccountProfile());
                    return SignInWithTokenResultStatus.SUCCESS;

                } else {
                    authTokenStore.setToken(previousToken);
                    KLog.e(this, logTag, "Could not log in to sent token. Token is invalid");
                    return SignInWithTokenResultStatus.INVALID_TOKEN;
                }

            } catch (NetworkException e) {
                // Only NetworkException and FetchProfileFailedException are caught; each restores
                // the old token, the first giving NETWORK_UNAVAILABLE and the second SERVER_ERROR.
                authTokenStore.setToken(previousToken);
                KLog.e(this, logTag, "Network unavailable, could not log in with token");
                return SignInWithTokenResultStatus.NETWORK_UNAVAILABLE;

            } catch (FetchProfileFailedException e) {
                authTokenStore.setToken(previousToken);
                KLog.e(this, logTag, "Login failed");
                return SignInWithTokenResultStatus.SERVER_ERROR;
            }

        } else {
            KLog.w(this, logTag, "Authentication token sent to logIn was null or blank");
            return SignInWithTokenResultStatus.INVALID_TOKEN;
        }
    }

    /*
     *  Credential check methods
     */

    /**
     * Check if any credential exists for the pair credentialKey and authPlatform.
     * @param credentialKey Login of the credential. Must not be null or empty.
     * @param authenticationPlatform Authentication platform.
     * @return CheckCredentialExistsStatus indicating status of the operation along with information of the credential existence as
     * {@link com.drabeza.kiwi.sdk.api.model.auth.CheckCredentialExistsStatus CheckCredentialExistsStatus}
     * @see AuthenticationPlatform
     * @see com.drabeza.kiwi.sdk.api.model.auth.CheckCredentialExistsStatus CheckCredentialExistsStatus
     */
    public CheckCredentialExistsStatus checkCredentialExists(String credentialKey,
                                                             AuthenticationPlatform authenticationPlatform) {
        KLog.i(this, logTag, "Will check if credential " + credentialKey + " exists for " +
                "platform " + authenticationPlatform);

        // A null or empty key returns INVALID_PARAMETERS without a request; a key of only spaces
        // is not empty and is sent, unlike the trimmed check in signInWithToken.
        if (credentialKey != null && !credentialKey.isEmpty()) {
            try {
                // The key and platform id travel as query parameters of a GET; a null
                // authenticationPlatform makes getId throw, which the catch below turns into
                // UNKNOWN_ERROR.
                UrlBuilder urlBuilder = new BasicUrlBuilder(endpointResolver.resolve(ServiceEndpoint.CHECK_CREDENTIAL));
                urlBuilder.addQueryParameter("credential_key", credentialKey);
                // The platform id is turned into text by string concatenation before being added
                // as a query parameter.
                urlBuilder.addQueryParameter("platform", "" + authenticationPlatform.getId());

                Response response = RequestFactory.create(this.context, "check-credential", urlBuilder.build())
                        .doGet(new BasicRequestHandler());
                // A non-successful HTTP response and an unparseable body both come back as
                // NETWORK_ERROR.
                if (response.isSuccessful()) {
                    CheckCredentialResponseBody checkCredentialResponseBody =
                            response.body().asCustom(checkCredentialUnmarshaller);
                    if (checkCredentialResponseBody != null) {
                        KLog.i(this, logTag, "Server returned " + checkCredentialResponseBody.getStatus() +
                                " for checking if credential " + credentialKey + " existed. Message returned: " +
                                checkCredentialResponseBody.getMessage());
                        return toCheckCredentialExistsStatus(checkCredentialResponseBody.getStatus());
                    } else {
                        KLog.e(this, logTag, "Error parsing checkCredential response");
                        return CheckCredentialExistsStatus.NETWORK_ERROR;
                    }
                } else {
                    KLog.e(this, logTag, "Error requesting for check credential to Kiwi server.");
                    return CheckCredentialExistsStatus.NETWORK_ERROR;
                }
            } catch (Exception e) {
                KLog.e(this, logTag, "Exception while checking if credential existed. Error: " + e.getMessage());
                return CheckCredentialExistsStatus.UNKNOWN_ERROR;
            }
        } else {
            KLog.e(this, logTag, "Missing credential, cant check if exists.");
            return CheckCredentialExistsStatus.INVALID_PARAMETERS;
        }
    }

    /**
     * A null status, or a value the switch does not list, falls through to NETWORK_ERROR; for
     * example a body whose status field is missing gives NETWORK_ERROR, not a server-error status.
     */
    private CheckCredentialExistsStatus toCheckCredentialExistsStatus(CheckCredentialStatusTO checkCredentialStatus) {
        if (checkCredentialStatus != null) {
            switch (checkCredentialStatus) {
                case CREDENTIAL_EXISTS:
                    return CheckCredentialExistsStatus.CREDENTIAL_EXISTS;
                case CREDENTIAL_DOES_NOT_EXIST:
                    return CheckCredentialExistsStatus.CREDENTIAL_DOES_NOT_EXIST;
                case ERROR_INVALID_PARAMETERS:
                    return CheckCredentialExistsStatus.INVALID_PARAMETERS;
                case UNKNOWN_ERROR:
                    return CheckCredentialExistsStatus.SERVER_ERROR_UNKNOWN;
            }
        }
        return CheckCredentialExistsStatus.NETWORK_ERROR;
    }

    /*
     *  Forgot password method
     */

    /**
     * Performs a forgot password request for the given email.
     * @param credentialKey Email for resetting password. Must not be null.
     * @return ForgotPasswordResponse indicating result status of the process and the authentication integration status
     * @see ForgotPasswordResultStatus
     */
    public ForgotPasswordResponse forgotPassword(String credentialKey) {
        KLog.i(this, logTag, "Will perform forgot password request for email = " + credentialKey);

        // Only null is rejected here; an empty string is still sent, and a server reply of
        // ERROR_MISSING_EMAIL then comes back as INVALID_PARAMETERS.
        if (credentialKey != null) {
            // The request carries only the email; no user id, install id or token is added.
            ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest().withEmail(credentialKey);

            try {

                UrlBuilder builder = new BasicUrlBuilder(
                        endpointResolver.resolve(ServiceEndpoint.FORGOT_PASSWORD));

                Response response = RequestFactory.create(this.context, "forgot-password", builder.build())
                        .withBody(forgotPasswordRequest, forgotPasswordMarshaller, CompressPolicy.GZIP_IF_BETTER)
                        .doPost(new BasicRequestHandler());

                if (response.isSuccessful()) {
                    ForgotPasswordResponseBody forgotPasswordResponseBody = response.body().asCustom(forgotPasswordUnmarshaller);
                    if (forgotPasswordResponseBody != null) {
                        KLog.i(this, logTag, "Forgot password request was completed. Response was " + forgotPasswordResponseBody.getStatus());
                        ForgotPasswordResultStatus forgotPasswordResultStatus = toForgotPasswordResultStatus(forgotPasswordResponseBody.getStatus());
                        return new ForgotPasswordResponse(forgotPasswordResultStatus, forgotPasswordResponseBody.getAuthenticationIntegrationStatus());

                    } else {
                        // The body is read again as a string for the log; if that throws, the
                        // catch below reports UNKNOWN_ERROR instead of the parsing status.
                        KLog.e(this, logTag, "Error parsing response sent after forgot password call. Response: " + response.body().asString());
                        return new ForgotPasswordResponse(ForgotPasswordResultStatus.SERVER_ERROR_PARSING_RESPONSE,
                                AuthenticationIntegrationStatus.NONE);
                    }

                } else {
                    KLog.e(this, logTag, "Could not request to server for forgot password call. Error code: " + response.code());
                    return new ForgotPasswordResponse(ForgotPasswordResultStatus.SERVER_ERROR_CONNECTION_FAILURE,
                            AuthenticationIntegrationStatus.NONE);
                }

            } catch (Exception e) {
                KLog.e(this, logTag, "Unexpected error while performing forgot password call.", e);
                return new ForgotPasswordResponse(ForgotPasswordResultStatus.UNKNOWN_ERROR,
                        AuthenticationIntegrationStatus.NONE);
            }

        } else {
            return new ForgotPasswordResponse(ForgotPasswordResultStatus.INVALID_PARAMETERS,
                    AuthenticationIntegrationStatus.NONE);
        }
    }

    /**
     * REQUEST_ACCEPTED is the server's success value and becomes SUCCESS; null and unlisted values
     * give SERVER_ERROR_UNEXPECTED_RESPONSE.
     */
    private ForgotPasswordResultStatus toForgotPasswordResultStatus(ForgotPasswordOperationStatus operationStatus) {
        if (operationStatus != null) {
            switch (operationStatus) {
                case REQUEST_ACCEPTED:
                    return ForgotPasswordResultStatus.SUCCESS;
                case ERROR_MISSING_EMAIL:
                    return ForgotPasswordResultStatus.INVALID_PARAMETERS;
                case CREDENTIAL_NOT_FOUND:
                    return ForgotPasswordResultStatus.CREDENTIAL_NOT_FOUND;
                default:
                    return ForgotPasswordResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
            }
        } else {
            return ForgotPasswordResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
        }
    }

    /**
     * Performs a change password request when the user is logged in.
     * @param newPassword New password to set. Must not be null.
     * @return ChangePasswordResponse indicating status of the process as {@link com.drabeza.kiwi.sdk.api.model.auth.email.ChangePasswordStatus
     * ChangePasswordStatus}
     * @see com.drabeza.kiwi.sdk.api.model.auth.email.ChangePasswordStatus ChangePasswordStatus
     */
    public ChangePasswordResponse changePassword(String newPassword) {
        KLog.i(this, logTag, "Will perform change password request");

        // Only a null password is rejected locally; an empty one is sent and may come back as
        // INVALID_PARAMETERS through ERROR_MISSING_NEW_PASSWORD.
        if (newPassword != null) {
            try {

                // Read inside the try, so a failure in the token store becomes UNKNOWN_ERROR; the
                // token is only checked for null here and is not placed in the request body or URL
                // by this method.
                String token = authTokenStore.getToken();
                if (token != null) {
                    ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest().withNewPassword(newPassword);

                    UrlBuilder builder = new BasicUrlBuilder(
                            endpointResolver.resolve(ServiceEndpoint.CHANGE_PASSWORD));

                    Response response = RequestFactory.create(this.context, "change-password", builder.build())
                            .withBody(changePasswordRequest, changePasswordMarshaller, CompressPolicy.GZIP_IF_BETTER)
                            .doPost(new BasicRequestHandler());

                    // Non-successful HTTP responses give SERVER_ERROR_CONNECTION_FAILURE and a
                    // null parse gives SERVER_ERROR_PARSING_RESPONSE, both with NONE integration
                    // status.
                    if (response.isSuccessful()) {
                        ChangePasswordResponseBody changePasswordResponseBody = response.body().asCustom(changePasswordUnmarshaller);
                        if (changePasswordResponseBody != null) {
                            KLog.i(this, logTag, "Change password request was completed. Response was " + changePasswordResponseBody.getStatus());
                            ChangePasswordStatus changePasswordStatus = toChangePasswordStatus(changePasswordResponseBody.getStatus());
                            return new ChangePasswordResponse(changePasswordStatus, changePasswordResponseBody.getAuthenticationIntegrationStatus());
                        } else {
                            KLog.e(this, logTag, "Error parsing response sent after change password call. Response: " + response.body().asString());
                            return new ChangePasswordResponse(ChangePasswordStatus.SERVER_ERROR_PARSING_RESPONSE,
                                    AuthenticationIntegrationStatus.NONE);
                        }
                    } else {
                        KLog.e(this, logTag, "Could not request to server for change password call. Error code: " + response.code());
                        return new ChangePasswordResponse(ChangePasswordStatus.SERVER_ERROR_CONNECTION_FAILURE,
                                AuthenticationIntegrationStatus.NONE);
                    }
                } else {
                    KLog.e(this, logTag, "Cannot perform change password call because user is not signed in");
                    return new ChangePasswordResponse(ChangePasswordStatus.ERROR_NOT_SIGNED_IN,
                            AuthenticationIntegrationStatus.NONE);
                }
            } catch (Exception e) {
                KLog.e(this, logTag, "Unexpected error while performing change password call.", e);
                return new ChangePasswordResponse(ChangePasswordStatus.UNKNOWN_ERROR,
                        AuthenticationIntegrationStatus.NONE);
            }
        } else {
            return new ChangePasswordResponse(ChangePasswordStatus.INVALID_PARAMETERS,
                    AuthenticationIntegrationStatus.NONE);
        }
    }

    /**
     * ERROR_INVALID_TOKEN becomes SERVER_ERROR_INVALID_TOKEN and ERROR_MISSING_NEW_PASSWORD
     * becomes INVALID_PARAMETERS; null and unlisted values give SERVER_ERROR_UNEXPECTED_RESPONSE.
     */
    private ChangePasswordStatus toChangePasswordStatus(ChangePasswordOperationStatus opStatus) {
        if (opStatus != null) {
            switch (opStatus) {
                case SUCCESS:
                    return ChangePasswordStatus.SUCCESS;
                case ERROR_INVALID_TOKEN:
                    return ChangePasswordStatus.SERVER_ERROR_INVALID_TOKEN;
                case ERROR_MISSING_NEW_PASSWORD:
                    return ChangePasswordStatus.INVALID_PARAMETERS;
                default:
                    return ChangePasswordStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
            }
        } else {
            return ChangePasswordStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
        }
    }

    /**
     * Sends a request to send the confirmation email again.
     * @param email Email provided for the user during the sign up process
     * @return ReSendConfirmationEmailResponse indicating status of the process as
     * {@link com.drabeza.kiwi.sdk.api.model.auth.email.ReSendConfirmationEmailResultStatus ReSendConfirmationEmailResultStatus}
     * @see ReSendConfirmationEmailResultStatus
     */
    public ReSendConfirmationEmailResponse resendConfirmationEmail(String email) {
        // A null email returns INVALID_PARAMETERS without reading settings or sending anything,
        // and nothing is logged on that path.
        if (email != null) {
            try {

                // Device language is read inside the try, so a settings failure becomes
                // UNKNOWN_ERROR here, whereas the sign-up methods read it outside any try.
                String deviceLanguage = userInfoProvider.getUserInfo().getDeviceLanguage();
                ResendConfirmationRequest confirmationRequest =
                        new ResendConfirmationRequest().withEmail(email).withLanguage(deviceLanguage);

                UrlBuilder builder = new BasicUrlBuilder(
                        endpointResolver.resolve(ServiceEndpoint.RESEND_CONFIRMATION_EMAIL));

                Response response = RequestFactory.create(this.context, "resend-confirmation-email", builder.build())
                        .withBody(confirmationRequest, resendConfirmationMarshaller, CompressPolicy.GZIP_IF_BETTER)
                        .doPost(new BasicRequestHandler());

                // HTTP failure gives SERVER_ERROR_CONNECTION_FAILURE; a null parse logs the raw
                // body and gives SERVER_ERROR_PARSING_RESPONSE, both with NONE integration status.
                if (response.isSuccessful()) {
                    ResendConfirmationResponseBody confirmationResponseBody = response.body().asCustom(resendConfirmationUnmarshaller);
                    if (confirmationResponseBody != null) {
                        KLog.i(this, logTag, "ReSend confirmation email request was completed. " +
                                "Response was " + confirmationResponseBody.getStatus());
                        ReSendConfirmationEmailResultStatus confirmationEmailResultStatus = toResendConfirmationResultStatus(confirmationResponseBody.getStatus());
                        return new ReSendConfirmationEmailResponse(confirmationEmailResultStatus, confirmationResponseBody.getAuthenticationIntegrationStatus());
                    } else {
                        KLog.e(this, logTag, "Error parsing response sent after reSending confirmation email. Response: " +
                                response.body().asString());
                        return new ReSendConfirmationEmailResponse(ReSendConfirmationEmailResultStatus.SERVER_ERROR_PARSING_RESPONSE,
                                AuthenticationIntegrationStatus.NONE);
                    }
                } else {
                    KLog.e(this, logTag, "Could not request to server for resend confirmation email call. Error code: " + response.code());
                    return new ReSendConfirmationEmailResponse(ReSendConfirmationEmailResultStatus.SERVER_ERROR_CONNECTION_FAILURE,
                            AuthenticationIntegrationStatus.NONE);
                }
            } catch (Exception e) {
                KLog.e(this, logTag, "Unexpected error while performing reSend confirmation email call.", e);
                return new ReSendConfirmationEmailResponse(ReSendConfirmationEmailResultStatus.UNKNOWN_ERROR,
                        AuthenticationIntegrationStatus.NONE);
            }
        } else {
            return new ReSendConfirmationEmailResponse(ReSendConfirmationEmailResultStatus.INVALID_PARAMETERS,
                    AuthenticationIntegrationStatus.NONE);
        }
    }

    /**
     * The server's ERROR_UNKNOWN maps to the same UNKNOWN_ERROR this class returns for a caught
     * exception, so callers cannot tell the two apart; null and unlisted values give
     * SERVER_ERROR_UNEXPECTED_RESPONSE.
     */
    private ReSendConfirmationEmailResultStatus toResendConfirmationResultStatus(ResendConfirmationOperationStatus operationStatus) {
        if (operationStatus != null) {
            switch (operationStatus) {
                case SUCCESS:
                    return ReSendConfirmationEmailResultStatus.SUCCESS;
                case ERROR_MISSING_EMAIL:
                    return ReSendConfirmationEmailResultStatus.INVALID_PARAMETERS;
                case ERROR_CREDENTIAL_NOT_FOUND:
                    return ReSendConfirmationEmailResultStatus.SERVER_ERROR_CREDENTIAL_NOT_FOUND;
                case ERROR_CREDENTIAL_ALREADY_VALIDATED:
                    return ReSendConfirmationEmailResultStatus.SERVER_ERROR_CREDENTIAL_ALREADY_VALIDATED;
                case ERROR_UNKNOWN:
                    return ReSendConfirmationEmailResultStatus.UNKNOWN_ERROR;
                default:
                    return ReSendConfirmationEmailResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
            }
        } else {
            return ReSendConfirmationEmailResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
        }
    }

    /*
     *  Session methods
     */

    /**
     * Retrieve current authentication token.
     * @return Authentication token stored locally.
     */
    public String getAuthToken() {
        // Returns the stored token as is; null is what refreshToken, changePassword and logout
        // read as not signed in.
        return authTokenStore.getToken();
    }

    /**
     * Sends a refresh token request to the Kiwi Servers.
     * @return RefreshTokenResultStatus indicating result of the request
     */
    public RefreshTokenResultStatus refreshToken() {
        KLog.i(this, logTag, "Performing request to refresh current authentication token");
        // Only the presence of a token is checked locally; without one, NOT_LOGGED_IN is returned
        // and no request is made.
        if (authTokenStore.getToken() != null) {
            try {
                UrlBuilder builder = new BasicUrlBuilder(
                        endpointResolver.resolve(ServiceEndpoint.REFRESH_TOKEN));
                // The GET sends no body and the response body is never read, so the result depends
                // only on the HTTP status: successful gives SUCCESS, anything else
                // SERVER_REJECTED_REQUEST.
                Response response = RequestFactory.create(this.context, "refresh-token", builder.build())
                        .doGet(new BasicRequestHandler());
                if (response.isSuccessful()) {
                    return RefreshTokenResultStatus.SUCCESS;
                } else {
                    return RefreshTokenResultStatus.SERVER_REJECTED_REQUEST;
                }
            } catch (Exception e) {
                KLog.e(this, logTag, "Unexpected error happened while trying to refresh token.", e);
                return RefreshTokenResultStatus.UNKNOWN_ERROR;
            }
        } else {
            return RefreshTokenResultStatus.NOT_LOGGED_IN;
        }
    }

    /**
     * Removes stored authentication token and account profile information.
     * @return LogoutResultStatus status of the logout operation.
     */
    public LogoutResultStatus logout() {
        KLog.i(this, logTag, "Processing logout request");
        try {
            // Logout is local only, with no server call; the token is cleared before the profile,
            // so if clearing the profile throws, the token is already gone but UNKNOWN_ERROR is
            // returned.
            if (authTokenStore.getToken() != null) {
                authTokenStore.clearToken();
                profileStore.clear();
                KLog.i(this, logTag, "Logged out successfully");
                return LogoutResultStatus.SUCCESS;
            } else {
                KLog.i(this, logTag, "Could not logout, was not logged in");
                return LogoutResultStatus.NOT_LOGGED_IN;
            }
        } catch (Exception e) {
            KLog.i(this, logTag, "Unknown error logging out.", e);
            return LogoutResultStatus.UNKNOWN_ERROR;
        }
    }
    
    /**
     * Links an email credential to the current account.
     * @param email Email address of the credential to link
     * @param password Password associated with email
     * @param confirmEmail whether to ask the user for email confirmation
     * @return LinkAccountCredentialResponse indicating status of the link operation as
     * {@link LinkAccountCredentialResultStatus}
     * @see LinkAccountCredentialResultStatus
     */
    public LinkAccountCredentialResponse linkAccountCredential(String email, String password, boolean confirmEmail) {
        KLog.i(this, logTag, "About to linkAccountCredential with email and password");
        // Device language is read outside any try, as in the sign-up methods, and goes into the
        // email credentials along with the confirmEmail choice.
        String deviceLanguage = userInfoProvider.getUserInfo().getDeviceLanguage();
        return doLinkAccountCredential(new EmailCredentials(email, password, deviceLanguage, confirmEmail));
    }

    /**
     * Follows doSignUp step for step (validate, add user and install ids, copy key, secret and
     * language, POST, parse, map) but posts to the link endpoint and returns SERVER_UNKNOWN_ERROR
     * rather than a client-side unknown status for a caught exception. Neither the token nor the
     * profile store is written.
     */
    private LinkAccountCredentialResponse doLinkAccountCredential(AuthCredentials authCredentials) {
        if (authCredentials.isValid()) {
            UserInfo userInfo = userInfoProvider.getUserInfo();
            LinkAccountRequest linkAccountRequest = new LinkAccountRequest()
                    .withUserId(userInfo.getUserId())
                    .withAppInstallId(userInfo.getAppInstallId())
                    .withCredentialKey(authCredentials.getCredentialKey())
                    .withCredentialSecret(authCredentials.getCredentialSecret())
                    .withLanguage(authCredentials.getLanguage());

            try {

                UrlBuilder builder = new BasicUrlBuilder(
                        endpointResolver.resolve(ServiceEndpoint.LINK_ACCOUNT_CREDENTIAL));

                Response response = RequestFactory.create(this.context, "link-account-credential", builder.build())
                        .withBody(linkAccountRequest, linkAccountMarshaller, CompressPolicy.GZIP_IF_BETTER)
                        .doPost(new BasicRequestHandler());

                // A non-successful HTTP response gives SERVER_ERROR_CONNECTION_FAILURE and a null
                // parse gives SERVER_ERROR_PARSING_RESPONSE, both with NONE integration status.
                if (response.isSuccessful()) {
                    LinkAccountResponseBody linkAccountResponseBody = response.body().asCustom(linkAccountUnmarshaller);
                    if (linkAccountResponseBody != null) {
                        KLog.i(this, logTag, "Link account request was completed. Response was " +
                                linkAccountResponseBody.getLinkAccountCredentialOperationStatus());
                        // The status comes from toLinkAccountResultStatus, so a server
                        // ERROR_INVALID_CREDENTIAL reaches the caller as SERVER_UNKNOWN_ERROR.
                        return new LinkAccountCredentialResponse(toLinkAccountResultStatus(linkAccountResponseBody),
                                linkAccountResponseBody.getAuthenticationIntegrationStatus());
                    } else {
                        KLog.e(this, logTag, "Could not parse response from server on a linkAccountCredential call");
                        return new LinkAccountCredentialResponse(LinkAccountCredentialResultStatus.SERVER_ERROR_PARSING_RESPONSE,
                                AuthenticationIntegrationStatus.NONE);
                    }

                } else {
                    KLog.e(this, logTag, "Error while trying to connect to server to linkAccountCredential. " +
                            "Error code = " + response.code());
                    return new LinkAccountCredentialResponse(LinkAccountCredentialResultStatus.SERVER_ERROR_CONNECTION_FAILURE,
                            AuthenticationIntegrationStatus.NONE);
                }

            } catch (Exception e) {
                KLog.e(this, logTag, "Unexpected error while making Link Account call. Error: " + e.getMessage());
                return new LinkAccountCredentialResponse(LinkAccountCredentialResultStatus.SERVER_UNKNOWN_ERROR,
                        AuthenticationIntegrationStatus.NONE);
            }

        } else {
            KLog.e(this, logTag, "Error while making Link Account call. Invalid parameters");
            return new LinkAccountCredentialResponse(LinkAccountCredentialResultStatus.INVALID_PARAMETERS, AuthenticationIntegrationStatus.NONE);
        }
    }
}
