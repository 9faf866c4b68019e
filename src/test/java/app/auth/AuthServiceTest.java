/*
 * Robolectric tests that drive AuthService, and the KiwiSDK facade built on the same application,
 * against the server started by KiwiStandInServer. Each test begins signed out because setUp
 * clears the stored token and account profile. Fresh random emails, msisdns and tokens keep
 * accounts made by different tests apart. Most assertions compare the status enum a call returns,
 * for success and for each failure case. Facade calls are asynchronous, so their outcomes are
 * awaited through Future.get or BlockingQueue.poll with a 10-second limit, and some tests read the
 * stored profile back to check what a sign-in or fetch left locally.
 */
package app.auth;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.KiwiSDKBuilder;
import com.drabeza.kiwi.sdk.api.model.AuthenticationPlatform;
import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountProfileListener;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountResponse;
import com.drabeza.kiwi.sdk.api.model.auth.CheckCredentialExistsStatus;
import com.drabeza.kiwi.sdk.api.model.auth.LinkAccountCredentialResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.LogoutResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.RefreshTokenResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.SignInResponse;
import com.drabeza.kiwi.sdk.api.model.auth.SignInResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.SignInWithTokenResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.SignUpResponse;
import com.drabeza.kiwi.sdk.api.model.auth.SignUpResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.email.ChangePasswordStatus;
import com.drabeza.kiwi.sdk.api.model.auth.email.ForgotPasswordResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.email.ReSendConfirmationEmailResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.MsisdnPinAuthenticationSignInListener;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.MsisdnPinAuthenticationSignUpListener;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.SendPincodeStatus;
import com.drabeza.kiwi.sdk.api.model.auth.tim.TimAuthenticationFlowResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.tim.TimStartAuthenticationResponse;
import com.drabeza.kiwi.sdk.api.model.auth.tim.TimStartAuthenticationStatus;
import com.drabeza.kiwi.sdk.api.model.auth.uol.UolAuthenticationFlowResult;
import com.drabeza.kiwi.sdk.api.model.auth.uol.UolAuthenticationFlowResultStatus;
import com.drabeza.kiwi.sdk.api.model.auth.uol.UolStartAuthenticationFlowResponse;
import com.drabeza.kiwi.sdk.api.model.auth.uol.UolStartAuthenticationFlowStatus;
import com.drabeza.kiwi.sdk.receiver.AuthenticationPincodeReceiver;
import com.drabeza.kiwi.sdk.util.Carrier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import kiwi.server.KiwiStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    private Application app;
    /**
     * AuthService singleton for the test application. Its calls return their response directly, so
     * most tests assert on the result without waiting.
     */
    private AuthService auth;
    private KiwiSDK sdk;

    /**
     * Order matters: the server is started first, and both stores are cleared before the services
     * are fetched. Tests such as changePasswordOfTheSignedInAccount and refreshToken assert a
     * not-signed-in status on their very first call.
     */
    @Before
    public void setUp() throws Exception {
        KiwiStandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Without this, a token left by an earlier test would make the first call of a test see a
        // signed-in session.
        AuthTokenStore.getInstance(app).clearToken();
        AccountProfileStore.getInstance(app).clear();
        auth = AuthService.getInstance(app);
        // The facade shares the application's stores with auth:
        // logoutThroughTheFacadeForgetsTheAccount logs out through sdk and then finds
        // auth.getAuthToken() null.
        sdk = KiwiSDKBuilder.create().withContext(app).build();
    }

    /** Each test uses credentials no other test has signed up. */
    private static String newEmail() {
        return "user-" + UUID.randomUUID() + "@example.com";
    }

    private static long newMsisdn() {
        // nextLong(origin, bound) includes the origin and excludes the bound, so every value has
        // exactly 11 digits, from 10000000000 to 99999999998.
        return ThreadLocalRandom.current().nextLong(10_000_000_000L, 99_999_999_999L);
    }

    /**
     * Leaves auth signed in with a new, validated email account and returns that address. The
     * sign-up status is not checked, since the SUCCESS assertion on the sign-in already fails when
     * the sign-up did not work.
     */
    private String signedInWithEmail() {
        String email = newEmail();
        auth.signUpWithEmail(email, "secret", true);
        assertEquals(SignInResultStatus.SUCCESS, auth.signInWithEmailPreValidated(email, "secret").getSignInResultStatus());
        return email;
    }

    @Test
    public void emailSignUpThenSignInKeepsTheProfile() throws Exception {
        String email = newEmail();
        assertEquals(SignUpResultStatus.SUCCESS, auth.signUpWithEmail(email, "secret", true).getSignUpResultStatus());
        // Signing up the same address again fails with CREDENTIAL_ALREADY_EXISTS, even with
        // another password.
        assertEquals(SignUpResultStatus.SERVER_ERROR_CREDENTIAL_ALREADY_EXISTS, auth.signUpWithEmail(email, "other", true).getSignUpResultStatus());
        // An address without a top-level domain is rejected by the server as an invalid
        // credential, not as invalid parameters.
        assertEquals(SignUpResultStatus.SERVER_ERROR_INVALID_CREDENTIAL, auth.signUpWithEmail("ana@nowhere", "secret", true).getSignUpResultStatus());
        // An empty password is reported as INVALID_PARAMETERS.
        assertEquals(SignUpResultStatus.INVALID_PARAMETERS, auth.signUpWithEmail(email, "", true).getSignUpResultStatus());

        assertEquals(SignInResultStatus.SERVER_ERROR_INVALID_CREDENTIAL, auth.signInWithEmail(email, "wrong").getSignInResultStatus());
        assertEquals(SignInResultStatus.ERROR_CREDENTIAL_DOES_NOT_EXIST, auth.signInWithEmail(newEmail(), "secret").getSignInResultStatus());
        // Neither the sign-ups nor the two failed sign-ins store a local profile, so the read
        // returns null.
        assertNull(sdk.account().retrieveLocalAccountProfile().get(10, TimeUnit.SECONDS));

        SignInResponse signIn = auth.signInWithEmail(email, "secret");
        // The plain email sign-in of an unconfirmed address still succeeds, with
        // SUCCESS_CREDENTIAL_NOT_VALIDATED instead of SUCCESS.
        assertEquals(SignInResultStatus.SUCCESS_CREDENTIAL_NOT_VALIDATED, signIn.getSignInResultStatus());
        AccountProfile stored = sdk.account().retrieveLocalAccountProfile().get(10, TimeUnit.SECONDS);
        // Even that not-validated sign-in stores the profile locally: the stored account UUID
        // equals the one in the response.
        assertEquals(signIn.getAccountProfile().getAccountInfo().getAccountUUID(), stored.getAccountInfo().getAccountUUID());
    }

    @Test
    public void preValidatedSignInAndConfirmationEmail() {
        String email = newEmail();
        auth.signUpWithEmail(email, "secret", true);
        // Before validation, a confirmation email can be sent again.
        assertEquals(ReSendConfirmationEmailResultStatus.SUCCESS, auth.resendConfirmationEmail(email).getReSendConfirmationEmailResultStatus());

        assertEquals(SignInResultStatus.SUCCESS, auth.signInWithEmailPreValidated(email, "secret").getSignInResultStatus());
        // After signInWithEmailPreValidated, the server counts the address as validated, so a
        // resend is refused with CREDENTIAL_ALREADY_VALIDATED.
        assertEquals(ReSendConfirmationEmailResultStatus.SERVER_ERROR_CREDENTIAL_ALREADY_VALIDATED,
                auth.resendConfirmationEmail(email).getReSendConfirmationEmailResultStatus());
        assertEquals(ReSendConfirmationEmailResultStatus.SERVER_ERROR_CREDENTIAL_NOT_FOUND,
                auth.resendConfirmationEmail(newEmail()).getReSendConfirmationEmailResultStatus());
    }

    @Test
    public void facebookToken() {
        // A random token per run, so the sign-up cannot clash with an account from another test.
        String facebookToken = "fb-" + UUID.randomUUID();
        assertEquals(SignUpResultStatus.SUCCESS, auth.signUpWithFacebook(facebookToken).getSignUpResultStatus());
        assertEquals(SignInResultStatus.SUCCESS, auth.signInWithFacebook(facebookToken).getSignInResultStatus());
        // An empty token is refused with INVALID_PARAMETERS.
        assertEquals(SignInResultStatus.INVALID_PARAMETERS, auth.signInWithFacebook("").getSignInResultStatus());
    }

    @Test
    public void msisdnAndPincodeWithoutCarrier() {
        long msisdn = newMsisdn();
        assertEquals(SignUpResultStatus.SUCCESS, auth.signUpWithMsisdn(msisdn, "1234").getSignUpResultStatus());
        // The sign-in passes a pincode different from the sign-up's and still expects SUCCESS.
        assertEquals(SignInResultStatus.SUCCESS, auth.signInWithMsisdn(msisdn, "987654").getSignInResultStatus());
    }

    /** The carrier billing SDK's login by pincode: sign up, then sign in, through the facade. */
    @Test
    public void msisdnAndPincodeWithCarrierThroughTheFacade() throws Exception {
        long msisdn = newMsisdn();
        // The number is signed up under carrier id 3. The later lookups under id 4 and id 0 differ
        // only in the carrier.
        Carrier carrier = Carrier.getById(3);
        // Listener callbacks may run on another thread, so they post to a queue. poll returns null
        // after 10 seconds, which fails the assertion instead of hanging the test.
        BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();
        MsisdnPinAuthenticationSignUpListener signUpListener = new MsisdnPinAuthenticationSignUpListener() {
            @Override
            public void onSuccess(SignUpResponse response) {
                // The prefix lets a single string compare both the callback that ran and the
                // status it got.
                outcomes.add("success " + response.getSignUpResultStatus());
            }

            @Override
            public void onError(SignUpResponse response) {
                outcomes.add("error " + response.getSignUpResultStatus());
            }
        };
        MsisdnPinAuthenticationSignInListener signInListener = new MsisdnPinAuthenticationSignInListener() {
            @Override
            public void onSuccess(SignInResponse response) {
                // A successful sign-in posts the profile object itself, which the last assertion
                // casts; an error string there would throw ClassCastException.
                outcomes.add(response.getAccountProfile());
            }

            @Override
            public void onError(SignInResponse response) {
                outcomes.add("error " + response.getSignInResultStatus());
            }
        };

        sdk.auth().signUpWithMsisdnAndPincode(msisdn, carrier, "1234", signUpListener);
        assertEquals("success SUCCESS", outcomes.poll(10, TimeUnit.SECONDS));
        sdk.auth().signUpWithMsisdnAndPincode(msisdn, Carrier.getById(0), "1234", signUpListener);
        // The same sign-up with carrier id 0 goes to onError with INVALID_PARAMETERS.
        assertEquals("error INVALID_PARAMETERS", outcomes.poll(10, TimeUnit.SECONDS));

        sdk.auth().signInWithMsisdnAndPincode(msisdn, Carrier.getById(4), "1234", signInListener);
        // Looked up under carrier 4, the number signed up under carrier 3 has no credential.
        assertEquals("error ERROR_CREDENTIAL_DOES_NOT_EXIST", outcomes.poll(10, TimeUnit.SECONDS));
        sdk.auth().signInWithMsisdnAndPincode(msisdn, carrier, "5678", signInListener);
        // Signing in under the sign-up carrier succeeds with pincode 5678, although the sign-up
        // used 1234.
        assertNotNull(((AccountProfile) outcomes.poll(10, TimeUnit.SECONDS)).getAccountInfo().getAccountUUID());
    }

    /** Runs the call on a worker while the SMS receiver broadcasts the pincode, until the call ends. */
    private <T> T whileSmsArrives(String pincode, Callable<T> call) throws Exception {
        // The call blocks waiting for the pincode, so it runs on another thread while this thread
        // keeps broadcasting the SMS intent.
        Future<T> result = AsyncExecutor.submit(call);
        Intent sms = new Intent("KIWI_PIN_CODE_RECEIVER").putExtra(AuthenticationPincodeReceiver.EXTRA_PINCODE, pincode);
        // A broadcast sent before the receiver registers reaches no one, so the intent is sent
        // again every 20 ms until the call finishes. With a 10 000 ms wait, that is at most about
        // 500 broadcasts.
        while (!result.isDone()) {
            // sendBroadcastSync delivers to the receivers on this thread before returning.
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(sms);
            Thread.sleep(20);
        }
        // Returns the call's result; an exception thrown by the call comes back wrapped in
        // ExecutionException.
        return result.get();
    }

    @Test
    public void awaitingTheSmsPincode() throws Exception {
        long msisdn = newMsisdn();
        assertEquals(SignUpResultStatus.SUCCESS,
                whileSmsArrives("4321", () -> auth.signUpWithMsisdnAwaitingPincode(msisdn, 10_000)).getSignUpResultStatus());
        assertEquals(SignInResultStatus.SUCCESS,
                whileSmsArrives("8765", () -> auth.signInWithMsisdnAwaitingPincode(msisdn, 10_000)).getSignInResultStatus());

        // With no broadcast at all, the 200 ms wait ends with
        // ERROR_TIMEOUT_WAITING_CREDENTIAL_CONFIRMATION.
        assertEquals(SignUpResultStatus.ERROR_TIMEOUT_WAITING_CREDENTIAL_CONFIRMATION,
                auth.signUpWithMsisdnAwaitingPincode(newMsisdn(), 200).getSignUpResultStatus());
        // With msisdn 12L the sign-in reports ERROR_HANDLING_CREDENTIAL_CONFIRMATION. This is a
        // different status from the timeout the sign-up above returns.
        assertEquals(SignInResultStatus.ERROR_HANDLING_CREDENTIAL_CONFIRMATION,
                auth.signInWithMsisdnAwaitingPincode(12L, 200).getSignInResultStatus());
    }

    @Test
    public void sendPincodeThroughTheFacade() throws Exception {
        // The facade returns a future, so get bounds the wait at 10 seconds.
        assertEquals(SendPincodeStatus.SUCCESS, sdk.authMsisdnPin().sendPincode(newMsisdn(), Carrier.getById(3)).get(10, TimeUnit.SECONDS).getSendPincodeStatus());
    }

    @Test
    public void signInWithTokenRestoresTheSession() {
        signedInWithEmail();
        String token = auth.getAuthToken();
        assertNotNull(token);
        // Logout ends the local session, but the token stays valid on the server, as the next
        // sign-in shows.
        auth.logout();

        assertEquals(SignInWithTokenResultStatus.SUCCESS, auth.signInWithToken(token));
        // Signing in again with the token already in use gives SUCCESS_ALREADY_LOGGED_TO_TOKEN,
        // not a second SUCCESS.
        assertEquals(SignInWithTokenResultStatus.SUCCESS_ALREADY_LOGGED_TO_TOKEN, auth.signInWithToken(token));
        assertEquals(SignInWithTokenResultStatus.INVALID_TOKEN, auth.signInWithToken("unknown-token"));
        // The failed attempt with an unknown token leaves the current session token in place.
        assertEquals(token, auth.getAuthToken());
        // A whitespace-only token is also refused as INVALID_TOKEN.
        assertEquals(SignInWithTokenResultStatus.INVALID_TOKEN, auth.signInWithToken(" "));
    }

    @Test
    public void checkCredentialExists() {
        String email = signedInWithEmail();
        assertEquals(CheckCredentialExistsStatus.CREDENTIAL_EXISTS, auth.checkCredentialExists(email, AuthenticationPlatform.EMAIL));
        assertEquals(CheckCredentialExistsStatus.CREDENTIAL_DOES_NOT_EXIST, auth.checkCredentialExists(newEmail(), AuthenticationPlatform.EMAIL));
        // An empty identifier is rejected as INVALID_PARAMETERS rather than reported as not
        // existing.
        assertEquals(CheckCredentialExistsStatus.INVALID_PARAMETERS, auth.checkCredentialExists("", AuthenticationPlatform.EMAIL));
    }

    @Test
    public void forgotPassword() {
        String email = signedInWithEmail();
        assertEquals(ForgotPasswordResultStatus.SUCCESS, auth.forgotPassword(email).getForgotPasswordResultStatus());
        // An address never signed up gives CREDENTIAL_NOT_FOUND.
        assertEquals(ForgotPasswordResultStatus.CREDENTIAL_NOT_FOUND, auth.forgotPassword(newEmail()).getForgotPasswordResultStatus());
        assertEquals(ForgotPasswordResultStatus.INVALID_PARAMETERS, auth.forgotPassword("").getForgotPasswordResultStatus());
    }

    @Test
    public void changePasswordOfTheSignedInAccount() {
        // Checked before any sign-in, relying on setUp having cleared the token.
        assertEquals(ChangePasswordStatus.ERROR_NOT_SIGNED_IN, auth.changePassword("newer").getChangePasswordStatus());
        String email = signedInWithEmail();

        assertEquals(ChangePasswordStatus.SUCCESS, auth.changePassword("newer").getChangePasswordStatus());
        // An empty new password is refused. The earlier change to "newer" still holds, as the next
        // sign-in proves.
        assertEquals(ChangePasswordStatus.INVALID_PARAMETERS, auth.changePassword("").getChangePasswordStatus());
        assertEquals(SignInResultStatus.SUCCESS, auth.signInWithEmail(email, "newer").getSignInResultStatus());
    }

    @Test
    public void refreshToken() {
        // Refreshing needs a stored token; setUp left none.
        assertEquals(RefreshTokenResultStatus.NOT_LOGGED_IN, auth.refreshToken());
        signedInWithEmail();
        assertEquals(RefreshTokenResultStatus.SUCCESS, auth.refreshToken());
        // Overwriting the stored token with one the server never issued makes the refresh come
        // back as SERVER_REJECTED_REQUEST.
        AuthTokenStore.getInstance(app).setToken("revoked-token");
        assertEquals(RefreshTokenResultStatus.SERVER_REJECTED_REQUEST, auth.refreshToken());
    }

    @Test
    public void logoutThroughTheFacadeForgetsTheAccount() throws Exception {
        signedInWithEmail();
        // After the email sign-in, the facade finds the profile stored locally.
        assertNotNull(sdk.account().retrieveLocalAccountProfile().get(10, TimeUnit.SECONDS));

        assertEquals(LogoutResultStatus.SUCCESS, sdk.auth().logout().get(10, TimeUnit.SECONDS));
        assertNull(auth.getAuthToken());
        // Logging out through the facade clears both the token and the stored profile.
        assertNull(sdk.account().retrieveLocalAccountProfile().get(10, TimeUnit.SECONDS));
        // A second logout has no session to end and reports NOT_LOGGED_IN.
        assertEquals(LogoutResultStatus.NOT_LOGGED_IN, sdk.auth().logout().get(10, TimeUnit.SECONDS));
    }

    @Test
    public void linkAnEmailCredentialToTheAccount() {
        String used = newEmail();
        // Linking needs a signed-in token; none exists yet.
        assertEquals(LinkAccountCredentialResultStatus.ERROR_INVALID_TOKEN,
                auth.linkAccountCredential(used, "secret", false).getLinkAccountCredentialResultStatus());
        // The signInWithFacebook call with a token never signed up still yields an account
        // profile. Its account UUID is checked at the end.
        AccountProfile account = auth.signInWithFacebook("fb-" + UUID.randomUUID()).getAccountProfile();

        String linked = newEmail();
        assertEquals(LinkAccountCredentialResultStatus.SUCCESS, auth.linkAccountCredential(linked, "secret", false).getLinkAccountCredentialResultStatus());
        // The account already has an email credential now, so a second email is refused.
        assertEquals(LinkAccountCredentialResultStatus.ERROR_ACCOUNT_ALREADY_HAS_CREDENTIAL_FOR_PLATFORM,
                auth.linkAccountCredential(newEmail(), "secret", false).getLinkAccountCredentialResultStatus());
        // The address just linked to this account cannot be linked again.
        assertEquals(LinkAccountCredentialResultStatus.ERROR_CREDENTIAL_ALREADY_USED,
                auth.linkAccountCredential(linked, "secret", false).getLinkAccountCredentialResultStatus());
        // Signing in with the linked address reaches the same account as the earlier
        // signInWithFacebook call.
        assertEquals(account.getAccountInfo().getAccountUUID(),
                auth.signInWithEmail(linked, "secret").getAccountProfile().getAccountInfo().getAccountUUID());
    }

    @Test
    public void timStartAndResult() {
        TimAuthenticator tim = TimAuthenticator.getInstance(app);
        TimStartAuthenticationResponse start = tim.startAuthFlow(42L, "user-hash");
        assertEquals(TimStartAuthenticationStatus.SUCCESS, start.getStatus());
        // The auth URL points at the local server.
        assertTrue(start.getAuthUrl().startsWith("http://localhost:"));
        // An empty user hash is refused by the server.
        assertEquals(TimStartAuthenticationStatus.SERVER_ERROR_INVALID_PARAMETERS, tim.startAuthFlow(42L, "").getStatus());

        // A result URI with status=1 counts as SUCCESS.
        assertEquals(TimAuthenticationFlowResultStatus.SUCCESS, tim.parseAuthResult(URI.create("kwauth://tim?status=1&status_message=done")).getStatus());
        // Any other status value means the authentication failed.
        assertEquals(TimAuthenticationFlowResultStatus.ERROR_PERFORMING_AUTH, tim.parseAuthResult(URI.create("kwauth://tim?status=500")).getStatus());
        // Without a status parameter the URI is invalid.
        assertEquals(TimAuthenticationFlowResultStatus.INVALID_RESULT_URI, tim.parseAuthResult(URI.create("kwauth://tim?status_message=done")).getStatus());
        // A scheme other than kwauth makes the URI invalid even with status=1.
        assertEquals(TimAuthenticationFlowResultStatus.INVALID_RESULT_URI, tim.parseAuthResult(URI.create("https://tim?status=1")).getStatus());
    }

    @Test
    public void uolStartAndResult() {
        UolAuthenticator uol = UolAuthenticator.getInstance(app);
        UolStartAuthenticationFlowResponse start = uol.startUolAuth();
        assertEquals(UolStartAuthenticationFlowStatus.SUCCESS, start.getStatus());
        assertTrue(start.getAuthUrl().startsWith("http://localhost:"));

        // status=1 together with a percent-encoded access_token gives SUCCESS and a token for
        // signInWithUol.
        UolAuthenticationFlowResult result = uol.parseAuthResult(URI.create("kwauth://uol?status=1&access_token=uol%2Dtoken%2D123"));
        assertEquals(UolAuthenticationFlowResultStatus.SUCCESS, result.getStatus());
        assertEquals(SignInResultStatus.SUCCESS, auth.signInWithUol(result.getAccessToken()).getSignInResultStatus());
        // status=502 maps to ERROR_USER_NOT_SUBSCRIBED.
        assertEquals(UolAuthenticationFlowResultStatus.ERROR_USER_NOT_SUBSCRIBED, uol.parseAuthResult(URI.create("kwauth://uol?status=502")).getStatus());
        // status=1 without an access_token is treated as an invalid result URI.
        assertEquals(UolAuthenticationFlowResultStatus.INVALID_RESULT_URI, uol.parseAuthResult(URI.create("kwauth://uol?status=1")).getStatus());
    }

    @Test
    public void fetchAndReadBackTheAccountProfile() throws Exception {
        BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();
        FetchAccountProfileListener listener = new FetchAccountProfileListener() {
            @Override
            public void onSuccess(AccountProfile accountProfile) {
                outcomes.add(accountProfile);
            }

            @Override
            public void onError(FetchAccountResponse fetchAccountResponse) {
                // Errors are posted as strings, so the type of the polled object tells failure
                // from success.
                outcomes.add(fetchAccountResponse.toString());
            }
        };
        sdk.account().fetchAccountProfile(listener);
        // Fetching with no one signed in goes to onError.
        assertTrue(outcomes.poll(10, TimeUnit.SECONDS) instanceof String);

        signedInWithEmail();
        // Clearing the stored profile after the sign-in means that the later read returns what the
        // fetch stored, not the copy the sign-in left.
        AccountProfileStore.getInstance(app).clear();
        sdk.account().fetchAccountProfile(listener);
        Object outcome = outcomes.poll(10, TimeUnit.SECONDS);
        // On failure the message shows the error text, or "null" when the wait timed out.
        assertTrue(String.valueOf(outcome), outcome instanceof AccountProfile);
        AccountProfile fetched = (AccountProfile) outcome;
        AccountProfile stored = sdk.account().retrieveLocalAccountProfile().get(10, TimeUnit.SECONDS);
        assertEquals(fetched.getAccountInfo().getAccountUUID(), stored.getAccountInfo().getAccountUUID());
        // The identity pool identifier must also survive the round trip through the store.
        assertEquals(fetched.getAccountInfo().getIdentityPoolIdentifier(), stored.getAccountInfo().getIdentityPoolIdentifier());
    }
}
