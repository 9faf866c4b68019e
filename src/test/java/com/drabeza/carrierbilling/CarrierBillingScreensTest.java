/*
 * Robolectric tests that launch each flow through CarrierBillingSDK and check what comes out of
 * it. Most tests first call start(CONFIG_URL), which initialises the SDK and waits for the
 * configuration to load. They then build the activity the SDK started and act as the user. The
 * tests check SUBSCRIPTION_ACTION broadcasts for the state "OK" or "NOK", LOGIN_ACCOUNT broadcasts
 * for the account, stored preferences and the URLs the web view loaded. Some tests change server
 * answers with KiwiStandInServer.running().route(...) before launching a flow; forgetTheSdk undoes
 * this after each test.
 */
package com.drabeza.carrierbilling;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.drabeza.carrierbilling.CarrierBillingTestSupport.Result;
import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.business.model.LoginResultStatus;
import com.drabeza.carrierbilling.permissions.AppRuntimePermissions;
import com.drabeza.carrierbilling.permissions.Permission;
import com.drabeza.carrierbilling.presentation.kiwiflow.account.LoginAccountActivity;
import com.drabeza.carrierbilling.presentation.kiwiflow.giftcard.GiftCardActivity;
import com.drabeza.carrierbilling.presentation.kiwiflow.googleplay.GooglePlayKiwiActivity;
import com.drabeza.carrierbilling.presentation.kiwiflow.restoration.RestorationActivity;
import com.drabeza.carrierbilling.presentation.webflow.WebFlowContract;
import com.drabeza.carrierbilling.presentation.webflow.view.CancelActivity;
import com.drabeza.carrierbilling.presentation.webflow.view.SubscriptionActivity;
import com.drabeza.carrierbilling.presentation.webflow.view.WebGiftCardActivity;
import com.drabeza.carrierbilling.presentation.webflow.view.WebRestorationActivity;
import com.drabeza.carrierbilling.service.SubscriptionStateService;
import com.drabeza.carrierbilling.util.PreferenceUtil;
import com.drabeza.kiwi.sdk.api.SubscriptionFacet;
import com.drabeza.kiwi.sdk.api.model.Subscription;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.ServiceEndpoint;
import kiwi.server.KiwiStandInServer;

import static com.drabeza.carrierbilling.CarrierBillingTestSupport.CONFIG_URL;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.LOGIN_ACCOUNT;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.MSISDN;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.SUBSCRIPTION_ACTION;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.await;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.awaitBroadcast;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.awaitDialog;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.last;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.paid;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.start;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.started;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's screens as a user drives them: the carrier's web pages call back through the
 * "Android" interface, and codes are typed into the input dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarrierBillingScreensTest {

    /**
     * Prefix of the subscription page URL for carrier 1: the number without its dialling code,
     * carrier 1 and an empty start of the user parameter.
     */
    private static final String VIVO_PAGE = "http://localhost:18089/carrierbilling/lp/vivo?msisdn=11987654321&carrier=1&user=";

    private static WebView web(Activity screen) {
        return screen.findViewById(R.id.webview_carrier_billing_flow);
    }

    /**
     * Gets the object the screen registered on its web view under the name "Android", so a test
     * can make the calls a carrier page would make. The cast assumes that object is the screen's
     * presenter.
     */
    private static WebFlowContract.Presenter page(Activity screen) {
        return (WebFlowContract.Presenter) shadowOf(web(screen)).getJavascriptInterface("Android");
    }

    /**
     * String.valueOf turns a missing extra into "null" instead of throwing. It also lets the test
     * compare the state by its string form.
     */
    private static String state(Intent broadcast) {
        return String.valueOf(broadcast.getSerializableExtra("EXTRA_SUBSCRIPTION_STATE"));
    }

    /**
     * Loads the configuration and opens the subscription screen for MSISDN on carrier 1. The
     * prefix and suffix checks leave the user value between "user=" and "&app=" unchecked.
     */
    private static SubscriptionActivity subscriptionScreen() throws Exception {
        start(CONFIG_URL);
        CarrierBillingSDK.launchSubscriptionFlow(MSISDN, 1);
        SubscriptionActivity screen = started(SubscriptionActivity.class);
        String url = shadowOf(web(screen)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(VIVO_PAGE));
        assertTrue(url, url.endsWith("&app=omd-latam-android&sku=omd.vivo.weekly&version=2.4.5"));
        return screen;
    }

    /**
     * Clears scripted routes and the SDK's static singletons, so the next test's start() begins
     * with no SDK state.
     */
    @After
    public void forgetTheSdk() throws Exception {
        CarrierBillingTestSupport.reset();
    }

    @Test
    public void subscriptionPageFailureSendsNok() throws Exception {
        SubscriptionActivity screen = subscriptionScreen();

        page(screen).onSubscriptionFailed();

        assertEquals("NOK", state(awaitBroadcast(SUBSCRIPTION_ACTION)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void subscriptionPageSuccessSendsOkAndKeepsTheMsisdn() throws Exception {
        SubscriptionActivity screen = subscriptionScreen();

        page(screen).onSubscriptionSuccess();

        assertEquals("OK", state(awaitBroadcast(SUBSCRIPTION_ACTION)));
        // The stored number gains the dialling code: 11987654321 becomes 5511987654321.
        assertEquals(5511987654321L, new PreferenceUtil(screen).readLong("PREFERENCE_MSISDN"));
    }

    /**
     * A pending page result still broadcasts "OK" at first, and it starts SubscriptionStateService
     * to check again later.
     */
    @Test
    public void pendingSubscriptionIsCheckedAgainTwoMinutesLater() throws Exception {
        SubscriptionActivity screen = subscriptionScreen();

        page(screen).onSubscriptionPending();

        assertEquals("OK", state(awaitBroadcast(SUBSCRIPTION_ACTION)));
        // Takes the intent the screen used to start the state service, so the test can run that
        // service by hand.
        Intent service = shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals("omd.vivo.weekly", service.getStringExtra("EXTRA_SKU"));
        // Without this, awaitBroadcast would return at once with the earlier "OK" broadcast,
        // because last() returns the latest matching broadcast.
        shadowOf(screen.getApplication()).clearBroadcastIntents();
        // Robolectric does not run a started service on its own, so the test creates it and
        // delivers one start command (flags 0, start id 1).
        Robolectric.buildService(SubscriptionStateService.class, service).create().startCommand(0, 1);
        // Moves the main looper clock forward two minutes so the service's delayed check runs.
        // paid() was never called, so the server reports no active subscription.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // nobody paid
        assertEquals("NOK", state(awaitBroadcast(SUBSCRIPTION_ACTION)));
    }

    @Test
    public void accountSubscriptionPageSignsTheAccountIn() throws Exception {
        start(CONFIG_URL);
        Result<KiwiAccount, LoginResultStatus> signedUp = new Result<>();
        // Signs in with pincode 4321 first, to learn which account UUID the server returns for it.
        CarrierBillingSDK.loginAccountWithPincode(MSISDN, 1, "4321", signedUp);
        KiwiAccount expected = (KiwiAccount) signedUp.await();
        CarrierBillingSDK.launchAccountSubscriptionFlow(MSISDN, 1);
        SubscriptionActivity screen = started(SubscriptionActivity.class);

        // The page passes the same pincode 4321, and the test expects the broadcast account to
        // have the UUID the direct login returned.
        page(screen).onSubscriptionSuccess("4321");

        KiwiAccount account = (KiwiAccount) awaitBroadcast(LOGIN_ACCOUNT).getSerializableExtra("EXTRA_ACCOUNT");
        assertEquals(expected.getAccountUUID(), account.getAccountUUID());
    }

    @Test
    public void cancelPageUnsubscribes() throws Exception {
        start(CONFIG_URL);
        CarrierBillingSDK.launchCancellationFlow(MSISDN, 1);
        CancelActivity screen = started(CancelActivity.class);
        assertEquals("http://localhost:18089/carrierbilling/unsubscribe/vivo", shadowOf(web(screen)).getLastLoadedUrl());
        // Stores a number first, so that -1 afterwards shows the unsubscription removed it.
        new PreferenceUtil(screen).writeLong("PREFERENCE_MSISDN", 5511987654321L);

        page(screen).onUnSubscriptionSuccess();

        assertEquals("NOK", state(awaitBroadcast(SUBSCRIPTION_ACTION)));
        assertEquals(-1, new PreferenceUtil(screen).readLong("PREFERENCE_MSISDN"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void giftCardPageRedeemsForASubscriber() throws Exception {
        start(CONFIG_URL);
        // Makes the server report an active subscription for the sku. Fetching and then waiting
        // for local subscriptions puts the SDK into the state of a subscriber.
        paid("omd.vivo.weekly");
        SubscriptionFacet subscriptions = CarrierBillingSDK.getKiwiSDK().subscription();
        subscriptions.fetchSubscriptions(null);
        await(() -> !subscriptions.getLocalSubscriptions().isEmpty());
        CarrierBillingSDK.launchCodeRedeemFlow(MSISDN, 1);
        WebGiftCardActivity screen = started(WebGiftCardActivity.class);
        // Runs pending main-thread work so the screen has loaded its page before the URL check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web(screen)).getLastLoadedUrl().startsWith(
                "http://localhost:18089/carrierbilling/giftcard/br?msisdn=11987654321&carrier=1&"));

        page(screen).onSubscriptionSuccess();

        Intent broadcast = awaitBroadcast(SUBSCRIPTION_ACTION);
        assertEquals("OK", state(broadcast));
        assertEquals("omd.vivo.weekly", ((Subscription) broadcast.getSerializableExtra("EXTRA_SUBSCRIPTION")).getSku());
    }

    @Test
    public void restorationAsksAgainForAWrongPincodeAndRestores() throws Exception {
        start(CONFIG_URL);
        // This route accepts only pincode 2468. Any other pincode gets the status INVALID_PINCODE,
        // so the screen must ask again.
        Map<String, Object> restored = answer("SUBSCRIPTION_RESTORED");
        restored.put("subscription", paid("omd.vivo.weekly"));
        KiwiStandInServer.running().route("/api/1.0/subscription/carrierBilling/subscribe",
                call -> "2468".equals(call.string("pincode")) ? restored : answer("INVALID_PINCODE"));
        CarrierBillingSDK.launchRestorationFlow(MSISDN, 1);
        RestorationActivity screen = started(RestorationActivity.class);

        // Typing 1111 is rejected. awaitDialog with wrong waits for a new dialog instance, not the
        // one just submitted.
        Dialog wrong = type(screen, null, "1111");
        awaitDialog(screen, wrong);
        // After the failed attempt the progress feedback is hidden again while the user retypes.
        assertEquals(View.GONE, screen.findViewById(R.id.kiwi_validation_progress_feedback).getVisibility());
        type(screen, wrong, "2468");

        Intent broadcast = awaitBroadcast(SUBSCRIPTION_ACTION);
        assertEquals("OK", state(broadcast));
        // 77 is the id that paid() put into the subscription.
        assertEquals(Long.valueOf(77), ((Subscription) broadcast.getSerializableExtra("EXTRA_SUBSCRIPTION")).getId());
    }

    @Test
    public void pinDialogKeepsItsRulesAcrossARotation() throws Exception {
        start(CONFIG_URL);
        CarrierBillingSDK.launchRestorationFlow(MSISDN, 1);
        // The test builds the activity through its own controller instead of started(), so it can
        // call recreate() on it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<RestorationActivity> controller = Robolectric.buildActivity(RestorationActivity.class, intent).setup();
        Dialog before = awaitDialog(controller.get(), null);

        controller.recreate();
        // Passing the dialog from before the rotation makes type() wait for the re-created one.
        // Submitting an empty code must still show an input error there.
        Dialog dialog = type(controller.get(), before, "");

        assertNotNull(((EditText) dialog.findViewById(R.id.mcb_input_dialog_text)).getError());
    }

    @Test
    public void cancelledRestorationSendsNok() throws Exception {
        start(CONFIG_URL);
        CarrierBillingSDK.launchRestorationFlow(MSISDN, 1);
        RestorationActivity screen = started(RestorationActivity.class);

        // Closing the pincode dialog without submitting ends the flow with "NOK" and finishes the
        // screen.
        awaitDialog(screen, null).findViewById(R.id.mcb_input_dialog_button_close).performClick();

        assertEquals("NOK", state(awaitBroadcast(SUBSCRIPTION_ACTION)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void restorationThatCannotRedirectToASubscriptionSendsNok() throws Exception {
        start(CONFIG_URL);
        // Claro (4) has no active configuration to subscribe with
        CarrierBillingSDK.launchRestorationFlow(MSISDN, 4);
        RestorationActivity screen = started(RestorationActivity.class);

        // Typing the pincode leads to a redirect to subscription, which fails for this carrier.
        // The test expects "NOK".
        type(screen, null, "1234");

        assertEquals("NOK", state(awaitBroadcast(SUBSCRIPTION_ACTION)));
    }

    @Test
    public void pageFunctionsAreCalledInAScriptThatRuns() throws Exception {
        SubscriptionActivity screen = subscriptionScreen();
        Bundle parameters = new Bundle();
        parameters.putString("msisdn", "5511987654321");

        page(screen).callJavaScript("onMsisdn", parameters);

        // The value is placed unquoted as the call's argument, and the call is wrapped in
        // try/catch so a missing page function does not break the page.
        assertEquals("javascript:try {onMsisdn(5511987654321)} catch (e) {}", shadowOf(web(screen)).getLastLoadedUrl());
    }

    @Test
    public void grantedPermissionsAreNotRequestedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission is granted before the request, so nothing needs to be asked.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);

        AppRuntimePermissions.newInstance(activity).requestNotGrantedPermissions(Permission.RECEIVE_SMS);

        // A null last-requested permission means no permission dialog was opened.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void anInterruptedPermissionRequestFallsBackToASentPincode() throws Exception {
        start(CONFIG_URL);
        AtomicInteger sent = new AtomicInteger();
        // Counts pincode sends. The screen sends one on start, before the permission result
        // arrives.
        KiwiStandInServer.running().route("/api/1.0/subscription/carrierBilling/auth", call -> {
            sent.incrementAndGet();
            return answer("PINCODE_SENT_SUCCESSFULLY");
        });
        CarrierBillingSDK.launchRestorationFlow(MSISDN, 1);
        RestorationActivity screen = started(RestorationActivity.class);
        await(() -> sent.get() == 1);

        // Empty permission and result arrays are how Android reports an interrupted request. The
        // test expects the screen to send the pincode a second time.
        screen.onRequestPermissionsResult(232, new String[0], new int[0]);

        await(() -> sent.get() == 2);
    }

    /**
     * The number starts with 55, the same digits as the dialling code. The test expects it to be
     * prefixed anyway: 55987654321 becomes 5555987654321.
     */
    @Test
    public void restorationPrefixesANationalNumberThatStartsLikeTheDiallingCode() throws Exception {
        start(CONFIG_URL);
        AtomicReference<Long> asked = new AtomicReference<>();
        KiwiStandInServer.running().route("/api/1.0/subscription/carrierBilling/auth", call -> {
            asked.set(call.number("msisdn"));
            return answer("PINCODE_SENT_SUCCESSFULLY");
        });
        // area code 55 (Santa Maria) in Brazil, whose dialling code is 55
        CarrierBillingSDK.launchRestorationFlow(55987654321L, 1);
        started(RestorationActivity.class);

        await(() -> asked.get() != null);
        assertEquals(Long.valueOf(5555987654321L), asked.get());
    }

    @Test
    public void screensOfACarrierNotConfiguredClose() throws Exception {
        start(CONFIG_URL);
        // Carrier 99 has no configuration. These are the same extras the SDK puts on the intents
        // of these screens.
        Intent intent = new Intent().putExtra("KEY_EXTRA_MSISDN", MSISDN).putExtra("KEY_EXTRA_NAME", 99);

        assertTrue(Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WebGiftCardActivity.class, intent).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WebRestorationActivity.class, intent).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(RestorationActivity.class, intent).setup().get().isFinishing());
        // awaitBroadcast returns only the last broadcast, so this checks that at least one screen
        // sent "NOK", not that each one did.
        assertEquals("NOK", state(awaitBroadcast(SUBSCRIPTION_ACTION)));
    }

    @Test
    public void loginScreenSignsInWithThePincode() throws Exception {
        start(CONFIG_URL);
        CarrierBillingSDK.launchLoginAccountFlow(MSISDN, 1);
        LoginAccountActivity screen = started(LoginAccountActivity.class);

        // Only the default routes are in place here, and they answer pincode 1234 with a signed-in
        // account.
        type(screen, null, "1234");

        KiwiAccount account = (KiwiAccount) awaitBroadcast(LOGIN_ACCOUNT).getSerializableExtra("EXTRA_ACCOUNT");
        assertNotNull(account.getAccountUUID());
    }

    @Test
    public void giftCardCodeIsCheckedAndRedeemed() throws Exception {
        start(CONFIG_URL);
        AtomicReference<String> redeemed = new AtomicReference<>();
        Map<String, Object> card = giftCard();
        KiwiStandInServer.running().route(ServiceEndpoint.GIFT_CARD_REDEEM.getPath(), call -> {
            redeemed.set(call.string("code"));
            return card;
        });
        CarrierBillingSDK.launchGiftCardFlow();
        GiftCardActivity screen = started(GiftCardActivity.class);

        // "ABC12" is too short, so it is rejected in the dialog itself. The dialog stays open with
        // an error and the redeem route is not called.
        Dialog dialog = type(screen, null, "ABC12");
        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.mcb_input_dialog_text)).getError());
        // previous is null because the same dialog is still showing, and awaitDialog accepts it
        // again.
        type(screen, null, "ABC123XYZ");

        Intent broadcast = awaitBroadcast(SUBSCRIPTION_ACTION);
        assertEquals("OK", state(broadcast));
        // The test expects the typed "ABC123XYZ" to reach the server split into groups of three
        // joined by hyphens.
        assertEquals("ABC-123-XYZ", redeemed.get());
        assertEquals("omd.vivo.weekly", ((Subscription) broadcast.getSerializableExtra("EXTRA_SUBSCRIPTION")).getSku());
    }

    @Test
    public void unknownGiftCardIsAskedAgain() throws Exception {
        start(CONFIG_URL);
        CarrierBillingSDK.launchGiftCardFlow();
        GiftCardActivity screen = started(GiftCardActivity.class);

        // Only the default routes are in place, so the code is not redeemed. The screen must show
        // a new dialog, which is closed to end the flow with "NOK".
        Dialog first = type(screen, null, "ABC-123-XYZ");

        awaitDialog(screen, first).findViewById(R.id.mcb_input_dialog_button_close).performClick();
        assertEquals("NOK", state(awaitBroadcast(SUBSCRIPTION_ACTION)));
    }

    @Test
    public void giftCardOfAnAccountSignsInAndRedeems() throws Exception {
        start(CONFIG_URL);
        Map<String, Object> card = giftCard();
        KiwiStandInServer.running().route(ServiceEndpoint.GIFT_CARD_REDEEM.getPath(), call -> card);
        CarrierBillingSDK.launchGiftCardKiwiAccountFlow(MSISDN, 1);
        GiftCardActivity screen = started(GiftCardActivity.class);

        // The account flow asks for the pincode first. The gift card code then goes into a second
        // dialog, so the pin dialog is passed as previous.
        Dialog pin = type(screen, null, "1234");
        type(screen, pin, "ABC123XYZ");

        assertNotNull(awaitBroadcast(LOGIN_ACCOUNT).getSerializableExtra("EXTRA_ACCOUNT"));
    }

    @Test
    public void googlePlayScreenEndsUnpaid() throws Exception {
        start(CONFIG_URL);
        // Google Play needs a public key and a host activity before its flow can be launched.
        CarrierBillingSDK.initializeGooglePlay("public-key", Robolectric.buildActivity(Activity.class).setup().get());
        CarrierBillingSDK.launchGooglePlayFlow("omd.vivo.weekly");
        GooglePlayKiwiActivity screen = started(GooglePlayKiwiActivity.class);

        assertEquals("NOK", state(awaitBroadcast(SUBSCRIPTION_ACTION)));
        // A "NOK" from this screen carries no subscription extra.
        assertNull(last(SUBSCRIPTION_ACTION).getSerializableExtra("EXTRA_SUBSCRIPTION"));
        assertTrue(screen.isFinishing());
    }

    /** A gift card pays for a subscription. */
    private static Map<String, Object> giftCard() {
        // paid() also routes the fetch and sync endpoints to this subscription, which redeeming
        // the card depends on.
        Map<String, Object> answer = new HashMap<>();
        answer.put("subscription", paid("omd.vivo.weekly"));
        return answer;
    }

    /**
     * Builds a server reply that holds only a status field, for routes whose caller reads nothing
     * else.
     */
    private static Map<String, Object> answer(String status) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", status);
        return answer;
    }
}
