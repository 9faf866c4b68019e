/*
 * Robolectric tests that drive the RNKiwi native module through an AppLauncher, which runs script
 * calls and hands back CallPromise values, against a KiwiStandInServer whose routes individual
 * tests script. Most tests boot, call an RNKiwi method, then play the page's part with "Android.*"
 * callbacks or "type" input, and check the resolved value or the rejection text. The launcher and
 * the received list are per-test state, and the SDK state is reset around every test. Routes must
 * be set before the call that reaches them.
 */
package io.privatia.kiwi;

import android.os.Looper;

import com.drabeza.carrierbilling.CarrierBillingTestSupport;
import com.drabeza.carrierbilling.presentation.kiwiflow.giftcard.GiftCardActivity;
import com.drabeza.carrierbilling.presentation.kiwiflow.restoration.RestorationActivity;
import com.drabeza.carrierbilling.presentation.webflow.view.CancelActivity;
import com.drabeza.carrierbilling.presentation.webflow.view.SubscriptionActivity;
import com.drabeza.carrierbilling.presentation.webflow.view.WebGiftCardActivity;
import com.facebook.react.ReactInstanceManager.CallPromise;
import com.telrivia.AppLauncher;
import com.telrivia.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kiwi.server.KiwiStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RNKiwiModuleTest {

    /**
     * Expected answers for the unpaid outcome and for a failed cancellation. Map equality compares
     * entries only, so these match any map whose sole entry is "subscribed".
     */
    private static final Map<String, Object> NOT_SUBSCRIBED = Collections.<String, Object>singletonMap("subscribed", false);
    private static final Map<String, Object> SUBSCRIBED = Collections.<String, Object>singletonMap("subscribed", true);

    /**
     * JUnit 4 builds a new instance for each test, so the launcher and received start empty every
     * time.
     */
    private final AppLauncher launcher = new AppLauncher();
    /**
     * Bodies caught by routes set through receive. Both receive and awaitReceived lock on this
     * list because a server handler may add to it while the test thread reads it.
     */
    private final List<Map<String, Object>> received = new ArrayList<>();

    /** Each test is a new process: forgets the earlier app's SDK state and the routes a test scripted. */
    @Before
    @After
    public void forgetTheEarlierApp() throws Exception {
        // Running after as well as before means a failing test still leaves no state behind.
        CarrierBillingTestSupport.reset();
    }

    @Test
    public void beforeTheConfigurationCarriersAndCountriesWaitForItsBroadcastAndRedeemCodeEndsAtOnce() throws Exception {
        // The server is started here instead of through launcher.boot(), so MainActivity can be
        // created with the looper unrun and the calls caught before configuration arrives.
        KiwiStandInServer.start();
        Robolectric.buildActivity(MainActivity.class).create(); // the looper has not run: no broadcast yet
        CallPromise carriers = launcher.host().call("RNKiwi.getCarriers()");
        CallPromise countries = launcher.host().call("RNKiwi.getCountries()");
        // Both calls must still be pending while they wait for configuration. redeemCode, on the
        // next line, is expected to resolve NOT_SUBSCRIBED at once.
        assertFalse(carriers.isSettled() || countries.isSettled());
        assertEquals(NOT_SUBSCRIBED, launcher.host().call("RNKiwi.redeemCode()").getValue());

        launcher.settle(countries, 5000);
        launcher.settle(carriers, 5000);

        List<?> carrierList = (List<?>) carriers.getValue();
        // The expected order matches a case-sensitive sort by name: uppercase 'I' (73) sorts
        // before lowercase 'e' (101), so "TIM" comes before "Telcel".
        assertEquals(Arrays.asList("TIM", "Telcel", "Vivo"), names(carrierList));
        Map<String, Object> vivo = new HashMap<>();
        // Values are compared with equals, so the id must come back as the Integer 1.
        // detectMsisdn, by contrast, expects carrierId as the Double 3.0.
        vivo.put("id", 1);
        vivo.put("name", "Vivo");
        vivo.put("countryCode", "BR");
        vivo.put("countryName", "Brasil");
        vivo.put("termsUrl", "http://localhost:18089/carrierbilling/terms/vivo");
        vivo.put("allowUnsubscription", true);
        vivo.put("pricing", "Weekly subscription charged to the Vivo bill");
        vivo.put("sku", "omd.vivo.weekly");
        assertEquals(vivo, carrierList.get(2));
        List<?> countryList = (List<?>) countries.getValue();
        assertEquals(Arrays.asList("Brasil", "Mexico"), names(countryList));
        // Index 0 is Brasil and index 1 is Mexico, following the names asserted just above.
        assertEquals(true, ((Map<?, ?>) countryList.get(0)).get("allowGiftCard"));
        assertEquals(false, ((Map<?, ?>) countryList.get(1)).get("current"));
    }

    @Test
    public void detectMsisdnAnswersTheNumberTheCarrierNetworkGivesWithItsCarrierIfKiwiKnowsIt() throws Exception {
        bootWithConfiguration();
        // The one-slot array lets the lambda read a number that is set later, since captured
        // locals must be effectively final.
        final String[] number = {null};
        // Both lookup paths get the same answer, so the test holds whichever one the module calls.
        for (String path : new String[]{"/getPhoneNumber", "/getPhoneNumberByParam"}) {
            KiwiStandInServer.running().route("/proxy/telcel/api/1.0/subscription/carrierBilling" + path, call -> {
                Map<String, Object> answer = new HashMap<>();
                answer.put("status", "SUCCESS");
                // The number is read when each request arrives, so every later change to number[0]
                // changes the answer. It goes out as a JSON number but is expected back as the
                // string phoneNumber.
                answer.put("phone_number", Long.valueOf(number[0]));
                return answer;
            });
        }

        number[0] = "5215512345678";
        Map<String, Object> mexican = new HashMap<>();
        mexican.put("countryCode", "MX");
        mexican.put("carrierId", 3.0);
        mexican.put("phoneNumber", number[0]);
        assertEquals(mexican, launcher.run("RNKiwi.detectMsisdn('MX')").getValue());

        number[0] = "4915112345678"; // no carrier Kiwi knows
        // With an unknown carrier the expected map has no carrierId key at all, not a null value.
        mexican.remove("carrierId");
        mexican.put("phoneNumber", number[0]);
        assertEquals(mexican, launcher.run("RNKiwi.detectMsisdn('MX')").getValue());

        // Only the telcel paths were scripted. For 'BR' the call is expected to reject, with the
        // message shaped "code: message".
        assertEquals("MSISDN_DETECTION_FAILED: Failed to detect phone number", launcher.run("RNKiwi.detectMsisdn('BR')").getRejection());
    }

    @Test
    public void subscribeResolvesWithWhatTheCarrierPageReports() throws Exception {
        bootWithConfiguration();
        // Subscribing opens SubscriptionActivity and leaves the promise pending until the page
        // reports back.
        CallPromise subscribe = launcher.run("RNKiwi.subscribe(1, '11987654321')");
        assertTrue(launcher.top() instanceof SubscriptionActivity);
        assertFalse(subscribe.isSettled());

        // A failure reported by the page resolves the promise with NOT_SUBSCRIBED rather than
        // rejecting it.
        launcher.run("Android.onSubscriptionFailed()");

        assertEquals(NOT_SUBSCRIBED, subscribe.getValue());
    }

    @Test
    public void restoreByPincodeFindsNoPaymentAndGoesOnToSubscribeAndAnUnknownCarrierEndsAtOnce() throws Exception {
        bootWithConfiguration();
        CallPromise restore = launcher.run("RNKiwi.restoreSubscription(1, '11987654321')");
        assertTrue(launcher.top() instanceof RestorationActivity);
        // After the pincode, a restore that finds no payment moves on to SubscriptionActivity, and
        // the promise stays open until that page reports.
        launcher.run("type 1234"); // the pincode Kiwi sent by SMS
        assertTrue(launcher.top() instanceof SubscriptionActivity);
        assertFalse(restore.isSettled());
        launcher.run("Android.onSubscriptionFailed()");
        assertEquals(NOT_SUBSCRIBED, restore.getValue());

        // Carrier 99 is not in the configuration, so the call settles at once without opening a
        // page.
        assertEquals(NOT_SUBSCRIBED, launcher.run("RNKiwi.restoreSubscription(99, '11987654321')").getValue());
    }

    @Test
    public void redeemCodeRedeemsTheTypedGiftCard() throws Exception {
        bootWithConfiguration();
        KiwiStandInServer.running().route("/api/1.0/subscription/giftCard/redeem", call -> {
            // Only "ABC-123-XYZ" is accepted, and any other code gets 404 with ERROR_UNKNOWN.
            // Because the test types "ABC123XYZ", it passes only if the gift card page adds the
            // dashes before sending.
            if (!"ABC-123-XYZ".equals(call.string("code"))) {
                call.status = 404;
                return Collections.singletonMap("status", "ERROR_UNKNOWN");
            }
            Map<String, Object> subscription = subscription();
            return Collections.singletonMap("subscription", subscription);
        });

        CallPromise redeem = launcher.run("RNKiwi.redeemCode()");
        assertTrue(launcher.top() instanceof GiftCardActivity);
        launcher.run("type ABC123XYZ");

        // paid() mirrors subscription() after conversion: seconds 1700000000 become the
        // millisecond string "1700000000000" (×1000), and trial_duration_in_days 0 becomes
        // trialDurationInDays 0.
        assertEquals(paid(), redeem.getValue());
    }

    @Test
    public void redeemGiftCardResolvesWithWhatTheGiftCardPageReportsAndAnUnknownCarrierEndsAtOnce() throws Exception {
        bootWithConfiguration();
        CallPromise redeem = launcher.run("RNKiwi.redeemGiftCard(1, '11987654321')");
        assertTrue(launcher.top() instanceof WebGiftCardActivity);
        launcher.run("Android.onSubscriptionFailed()");
        assertEquals(NOT_SUBSCRIBED, redeem.getValue());

        assertEquals(NOT_SUBSCRIBED, launcher.run("RNKiwi.redeemGiftCard(99, '11987654321')").getValue());
    }

    @Test
    public void unsubscribeResolvesWithWhatTheCancellationPageReports() throws Exception {
        bootWithConfiguration();
        CallPromise cancelled = launcher.run("RNKiwi.unsubscribe(1, '11987654321')");
        assertTrue(launcher.top() instanceof CancelActivity);
        launcher.run("Android.onUnSubscriptionSuccess()");
        // A successful cancellation resolves NOT_SUBSCRIBED, while a failed one resolves
        // SUBSCRIBED because the subscription stays.
        assertEquals(NOT_SUBSCRIBED, cancelled.getValue());

        CallPromise failed = launcher.run("RNKiwi.unsubscribe(1, '11987654321')");
        launcher.run("Android.onUnSubscriptionFailed()");
        assertEquals(SUBSCRIBED, failed.getValue());
    }

    @Test
    public void sendPincodeAnswersTheStatusId() throws Exception {
        bootWithConfiguration();
        // A valid number resolves with the status id 1. A one-digit number rejects with "100:
        // INVALID_PARAMETERS".
        assertEquals(1, launcher.run("RNKiwi.sendPincode(1, '11987654321')").getValue());
        assertEquals("100: INVALID_PARAMETERS", launcher.run("RNKiwi.sendPincode(1, '1')").getRejection());
    }

    @Test
    public void loginAnswersTheAccountsActiveSubscriptionWhichIsSubscribedThenReadsFromTheDevice() throws Exception {
        bootWithConfiguration();
        // These three calls use the server's signIn answer before it is rerouted: pincode '1234'
        // gives an account with no subscription, and '12' is rejected.
        assertEquals(NOT_SUBSCRIBED, launcher.run("RNKiwi.isSubscribed(1)").getValue());
        assertEquals(NOT_SUBSCRIBED, launcher.run("RNKiwi.loginWithPincode(1, '11987654321', '1234')").getValue());
        assertEquals("SERVER_ERROR_INVALID_CREDENTIAL: SERVER_ERROR_INVALID_CREDENTIAL", launcher.run("RNKiwi.loginWithPincode(1, '11987654321', '12')").getRejection());

        KiwiStandInServer.running().route("/api/1.0/auth/signIn", call -> {
            // The auth token is sent in a response header, and the profile lists one active
            // subscription.
            call.exchange.getResponseHeaders().set("X-Kiwi-Auth-Token", "token-of-a-paying-account");
            Map<String, Object> info = new HashMap<>();
            info.put("account_uuid", "6f1c1b1e-0000-4000-8000-000000000001");
            info.put("identity_pool_identifier", "localhost:paying");
            Map<String, Object> profile = new HashMap<>();
            profile.put("account_info", info);
            profile.put("subscriptions", Collections.singletonList(subscription()));
            Map<String, Object> answer = new HashMap<>();
            answer.put("sign_in_operation_status", "SUCCESS");
            answer.put("authentication_integration_status", "NONE");
            answer.put("account_profile", profile);
            return answer;
        });
        assertEquals(paid(), launcher.run("RNKiwi.loginWithPincode(1, '11987654321', '1234')").getValue());
        // After the paying login, isSubscribed answers paid() as well.
        assertEquals(paid(), launcher.run("RNKiwi.isSubscribed(1)").getValue());
    }

    @Test
    public void feedbackReachesKiwi() throws Exception {
        // No configuration wait is needed here, since feedback uses no carrier.
        launcher.boot();
        receive("/api/1.0/analytics/feedback");
        assertEquals(null, launcher.run("RNKiwi.submitFeedback('ana@example.com', 5, 4, 'Great')").getValue());
        Map<String, Object> feedback = new HashMap<>();
        feedback.put("email", "ana@example.com");
        feedback.put("like", 5);
        feedback.put("recommend", 4);
        feedback.put("comment", "Great");
        // need_response is expected in the body although submitFeedback was given no such
        // argument.
        feedback.put("need_response", false);
        assertEquals(feedback, awaitReceived(null));
    }

    @Test
    public void eventsAndTimedEventsReachKiwiAnalytics() throws Exception {
        launcher.boot();
        receive("/api/1.0/analytics/event");
        // Payload values are expected as strings: the number 2 becomes "2.0", true becomes "true",
        // and the empty tags array is absent.
        assertEquals(null, launcher.run("RNKiwi.trackEvent('play', {level: 2, hd: true, tags: []})").getValue());
        Map<String, Object> payload = new HashMap<>();
        payload.put("level", "2.0");
        payload.put("hd", "true");
        assertEquals(payload, awaitReceived("play").get("payload"));
        // A null event name still resolves null. Nothing here checks whether anything was sent for
        // it.
        assertEquals(null, launcher.run("RNKiwi.trackEvent(null, {})").getValue());

        assertEquals(null, launcher.run("RNKiwi.startTimedEvent('watch', null)").getValue());
        // idleFor moves the main looper's fake clock forward by exactly 250 ms, so the payload's
        // duration is expected to be "250", alongside the stop call's own episode value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(null, launcher.run("RNKiwi.stopTimedEvent('watch', {episode: 'one'})").getValue());
        payload.clear();
        payload.put("episode", "one");
        payload.put("duration", "250");
        assertEquals(payload, awaitReceived("watch").get("payload"));
    }

    private void bootWithConfiguration() throws Exception {
        launcher.boot();
        // getCarriers settling right after boot shows configuration is loaded, so later calls
        // naming carrier 1 can find it.
        assertTrue(launcher.run("RNKiwi.getCarriers()").isSettled());
    }

    /**
     * Reduces carrier or country maps to their "name" values, in list order, so the order can be
     * asserted.
     */
    private static List<Object> names(List<?> maps) {
        List<Object> names = new ArrayList<>();
        for (Object map : maps) {
            names.add(((Map<?, ?>) map).get("name"));
        }
        return names;
    }

    /** An active subscription, as the Kiwi server would answer for a paying user. */
    private static Map<String, Object> subscription() {
        // Times are in seconds. The module is expected to turn them into the millisecond strings
        // found in paid().
        Map<String, Object> subscription = new HashMap<>();
        subscription.put("id", 7);
        subscription.put("sku", "omd.vivo.weekly");
        subscription.put("subscription_status", "ACTIVE");
        subscription.put("subscription_platform", "SBS");
        subscription.put("external_transaction_id", "tx-7");
        subscription.put("activated_at", 1700000000L);
        subscription.put("expires_at", 1700604800L);
        subscription.put("last_renew_at", 1700000000L);
        subscription.put("trial_duration_in_days", 0);
        return subscription;
    }

    private static Map<String, Object> paid() {
        // Equality with the module's answer ignores key order, so the LinkedHashMap has no effect
        // on the comparison.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("subscribed", true);
        result.put("trialDurationInDays", 0);
        result.put("activatedAt", "1700000000000");
        result.put("expiresAt", "1700604800000");
        result.put("lastRenewAt", "1700000000000");
        return result;
    }

    /** Keeps the bodies Kiwi receives on the path. */
    private void receive(String path) {
        KiwiStandInServer.running().route(path, call -> {
            synchronized (received) {
                received.add(call.body);
            }
            return null;
        });
    }

    /** The first body received (with that "name", if given), waiting up to five seconds. */
    private Map<String, Object> awaitReceived(String name) throws Exception {
        // Polls every 20 ms for up to 5000 ms. Each round idles the main looper first so that
        // posted work can run and send its request.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (received) {
                for (Map<String, Object> body : received) {
                    // A null name accepts the first body of any kind, and bodies are scanned in
                    // arrival order.
                    if (name == null || name.equals(body.get("name"))) {
                        return body;
                    }
                }
            }
        }
        // The message names the event that was awaited, when there was one.
        throw new AssertionError("Kiwi received nothing" + (name == null ? "" : " named " + name));
    }
}
