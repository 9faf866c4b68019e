/*
 * Drives the SBS purchase client and the phone provider against a local KiwiStandInServer. It
 * covers pincode requests, subscribing and restoring with a pincode, with SMS authentication or
 * without either, cancelling, offline handling, carrier detection and reading the phone number
 * through a proxy. The client comes from KiwiPurchaseSbsImpl.getInstance and is also used as a
 * SubscriptionImpl, to reach its context and its other calls. Callbacks arrive on the main looper,
 * so each test hands an Outcome to a call and then calls await, which runs the looper until an
 * event is recorded. The paid helper replaces routes per test and records each request body, and
 * restoreRoutes re-registers PurchaseRoutes afterwards.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.impl;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.KiwiSDKBuilder;
import com.drabeza.kiwi.sdk.api.model.SubscriptionStatus;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.KiwiPhoneProvider;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.KiwiPurchaseSbs;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.AuthenticatedCarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.BaseSubscribeRequest.SubscribeMethod;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.CancelSubscriptionRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.DetectCarrierResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.PhoneNumberRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.PhoneNumberResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.ResponseStatus;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.RestoreSubscriptionRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.RestoreSubscriptionResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.SubscribeRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.SubscribeResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.common.SbsOrigin;
import com.drabeza.kiwi.sdk.receiver.AuthenticationPincodeReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kiwi.server.KiwiStandInServer;
import kiwi.server.PurchaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SbsPurchaseTest {

    /**
     * The one MSISDN used in requests and checked back in recorded bodies.
     */
    private static final long MSISDN = 5511987654321L;
    /**
     * Base path of the carrier billing endpoints; the subscribe path used by both subscribing and
     * restoring without authentication, and the proxy's getPhoneNumber route, are built on it.
     */
    private static final String CARRIER_BILLING = "/api/1.0/subscription/carrierBilling";

    private KiwiSDK sdk;
    private KiwiPurchaseSbs purchase;
    /** The client is a process singleton: it keeps the context of the first test. */
    private SubscriptionImpl sbs;

    @Before
    public void setUp() throws Exception {
        KiwiStandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        sdk = KiwiSDKBuilder.create().withContext(app).build();
        purchase = KiwiPurchaseSbsImpl.getInstance(app, sdk);
        sbs = (SubscriptionImpl) purchase;
        // Granted on the client's own context, which can be an earlier test's application rather
        // than app, so the SMS-based flows can wait for a pincode. One test denies it again, and
        // the next setUp grants it back.
        shadowOf((Application) sbs.context).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    @After
    public void restoreRoutes() {
        PurchaseRoutes.register(KiwiStandInServer.running());
    }

    private static SubscribeRequest request() {
        // Carrier 1, the shared MSISDN and a sku. The first test builds the same request without
        // the MSISDN to make it malformed.
        return new SubscribeRequest(SubscribeMethod.RESTORE).withCarrierId(1L).withMsisdn(MSISDN).withSku("omd.vivo.weekly");
    }

    /** A paid answer of the SBS, with an active subscription; records the request's body. */
    private static void paid(String path, String status, AtomicReference<Map<String, Object>> body) {
        // The handler stores the parsed body before answering, so a test can check what the client
        // sent.
        KiwiStandInServer.running().route(path, call -> {
            body.set(call.body);
            Map<String, Object> subscription = new HashMap<>();
            subscription.put("id", 7);
            subscription.put("sku", "omd.vivo.weekly");
            subscription.put("subscription_status", "ACTIVE");
            Map<String, Object> answer = new HashMap<>();
            // status is the ResponseStatus name the client should report; for example,
            // SUBSCRIPTION_CREATED becomes the event "success SUBSCRIPTION_CREATED".
            answer.put("status", status);
            answer.put("subscription", subscription);
            return answer;
        });
    }

    @Test
    public void pincodeIsRequestedForAWellFormedRequestOnly() {
        Outcome<ResponseStatus> sent = new Outcome<>();
        purchase.requestPincode(request(), sent);
        // The callback's value is a ResponseStatus itself, so status returns it unchanged and the
        // event reads "success PINCODE_SENT_SUCCESSFULLY".
        assertEquals("success " + ResponseStatus.PINCODE_SENT_SUCCESSFULLY, sent.await());

        Outcome<ResponseStatus> noNumber = new Outcome<>();
        purchase.requestPincode(new SubscribeRequest(SubscribeMethod.RESTORE).withCarrierId(1L), noNumber);
        assertEquals("error " + ResponseStatus.UNKNOWN_ERROR, noNumber.await());
    }

    @Test
    public void subscribeWithPincodeEndsWithoutSubscriptionUnlessPaid() {
        Outcome<SubscribeResponse> wrongPincode = new Outcome<>();
        purchase.subscribeWithPincode(request(), "12", wrongPincode);
        assertEquals("error " + ResponseStatus.INVALID_PINCODE, wrongPincode.await());

        Outcome<SubscribeResponse> unpaid = new Outcome<>();
        purchase.subscribeWithPincode(request(), "1234", unpaid);
        assertEquals("error " + ResponseStatus.UNKNOWN_ERROR, unpaid.await());
        // The failed response still arrives as an object, so value is not null here, but it holds
        // no subscription.
        assertNull(unpaid.value.getSubscription());

        AtomicReference<Map<String, Object>> body = new AtomicReference<>();
        paid(CARRIER_BILLING + "/subscribe", "SUBSCRIPTION_CREATED", body);
        Outcome<SubscribeResponse> created = new Outcome<>();
        purchase.subscribeWithPincode(request(), "1234", created);
        assertEquals("success " + ResponseStatus.SUBSCRIPTION_CREATED, created.await());
        assertEquals(SubscriptionStatus.ACTIVE, created.value.getSubscription().getSubscriptionStatus());
        // Both the pincode passed to the call and the MSISDN reach the subscribe body; the MSISDN
        // is read through Number so the check does not depend on which numeric type the parser
        // chose.
        assertEquals("1234", body.get().get("pincode"));
        assertEquals(MSISDN, ((Number) body.get().get("msisdn")).longValue());
    }

    @Test
    public void subscribeWithAuthenticationSendsThePincodeThatArrivesBySms() {
        AtomicReference<Map<String, Object>> body = new AtomicReference<>();
        paid(CARRIER_BILLING + "/subscribe", "SUBSCRIPTION_CREATED", body);
        Outcome<SubscribeResponse> outcome = new Outcome<>();
        // This call waits for a pincode broadcast before subscribing, so nothing reaches the
        // server until one is received.
        sbs.subscribeWithAuthentication(request(), 10, outcome);
        // The SMS receiver's broadcast; it counts once the client waits for it.
        Intent sms = new Intent("KIWI_PIN_CODE_RECEIVER").putExtra(AuthenticationPincodeReceiver.EXTRA_PINCODE, "4321");
        // Resends the broadcast and pumps the looper until the outcome fills in, for at most 200
        // rounds of about 25 ms each. A single send could arrive before the client is waiting and
        // so not count.
        for (int i = 0; i < 200 && outcome.event == null; i++) {
            LocalBroadcastManager.getInstance(sbs.context).sendBroadcast(sms);
            outcome.tick();
        }
        assertEquals("success " + ResponseStatus.SUBSCRIPTION_CREATED, outcome.await());
        // The server receives the pincode from the broadcast, since none was passed to the call.
        assertEquals("4321", body.get().get("pincode"));
    }

    @Test
    public void restoreWithAuthenticationTimesOutOrNeedsTheSmsPermission() {
        Outcome<RestoreSubscriptionResponse> noSms = new Outcome<>();
        // No broadcast is sent, so with 1 passed the wait ends in onTimeout.
        purchase.restoreSubscriptionWithAuthentication(new RestoreSubscriptionRequest(SubscribeMethod.RESTORE).withCarrierId(1L), MSISDN, 1, noSms);
        assertEquals("timeout", noSms.await());

        // Denied on the client's context; after this, the same call reports
        // onMissingReceiveSMSPermission instead of timing out.
        shadowOf((Application) sbs.context).denyPermissions(Manifest.permission.RECEIVE_SMS);
        Outcome<RestoreSubscriptionResponse> noPermission = new Outcome<>();
        purchase.restoreSubscriptionWithAuthentication(new RestoreSubscriptionRequest(SubscribeMethod.RESTORE).withCarrierId(1L), MSISDN, 1, noPermission);
        assertEquals("permission", noPermission.await());
    }

    @Test
    public void restoreWithPincodeOrWithoutAuthentication() {
        Outcome<RestoreSubscriptionResponse> unpaid = new Outcome<>();
        // The default routes do not pay for this pincode, so the restore ends in UNKNOWN_ERROR.
        sbs.restoreSubscriptionWithPinCode(new RestoreSubscriptionRequest(SubscribeMethod.RESTORE).withCarrierId(1L).withMsisdn(MSISDN), "1234", 10, unpaid);
        assertEquals("error " + ResponseStatus.UNKNOWN_ERROR, unpaid.await());

        AtomicReference<Map<String, Object>> body = new AtomicReference<>();
        paid(CARRIER_BILLING + "/subscribe", "SUBSCRIPTION_RESTORED", body);
        Outcome<RestoreSubscriptionResponse> restored = new Outcome<>();
        // This request goes to the same subscribe path that paid overrides, marked by skip_auth
        // rather than by a pincode.
        sbs.restoreSubscriptionWithoutAutentication(MSISDN, 1L, "omd.vivo.weekly", restored);
        assertEquals("success " + ResponseStatus.SUBSCRIPTION_RESTORED, restored.await());
        assertEquals(true, body.get().get("skip_auth"));
        assertEquals("RESTORE", body.get().get("method"));
        assertNull(body.get().get("pincode"));
    }

    @Test
    public void cancelFindsNoSubscriptionAndCarrierCancelHasItsOwnEndpoint() {
        // One request serves both cancels, and its origin and cancel method are sent as their enum
        // names.
        CancelSubscriptionRequest cancel = new CancelSubscriptionRequest().withMsisdn(MSISDN).withCarrierId(1L)
                .withOrigin(SbsOrigin.APP).withCancelMethod(CancelSubscriptionRequest.CancelMethod.CANCEL_BY_CARRIER);
        Outcome<SubscribeResponse> unpaid = new Outcome<>();
        // The plain cancel hits the default route, which finds nothing to cancel.
        sbs.cancelSubscription(cancel, unpaid);
        assertEquals("error " + ResponseStatus.UNKNOWN_ERROR, unpaid.await());

        AtomicReference<Map<String, Object>> body = new AtomicReference<>();
        // Only the carrier cancel's own path is paid, so a success shows that
        // cancelSubscriptionByCarrier uses that endpoint.
        paid("/api/1.0/subscription/davidSubscription/cancel", "SUBSCRIPTION_CANCELED", body);
        Outcome<SubscribeResponse> canceled = new Outcome<>();
        sbs.cancelSubscriptionByCarrier(cancel, canceled);
        assertEquals("success " + ResponseStatus.SUBSCRIPTION_CANCELED, canceled.await());
        assertEquals("APP", body.get().get("origin"));
        assertEquals("CANCEL_BY_CARRIER", body.get().get("cancel_method"));
    }

    @Test
    public void offlineDeviceIsToldTheNetworkIsUnavailable() {
        // Taken from the client's own context, which can differ from this test's application.
        ConnectivityManager connectivity = (ConnectivityManager) sbs.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that finally can put it back, and later tests that reach
        // the same context see a network again.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            Outcome<ResponseStatus> outcome = new Outcome<>();
            purchase.requestPincode(request(), outcome);
            // With no active network, the pincode request ends in onNetworkUnavailable, recorded
            // as "network".
            assertEquals("network", outcome.await());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void carrierIsDetectedFromTheNumbersCountry() {
        KiwiPhoneProvider phone = KiwiPhoneProviderImpl.getInstance(RuntimeEnvironment.getApplication(), sdk);
        Outcome<DetectCarrierResponse> mexican = new Outcome<>();
        phone.detectCarrier(5215512345678L, mexican);
        assertEquals("success SUCCESS", mexican.await());
        // The test server maps this number to carrier 3.
        assertEquals(Long.valueOf(3), mexican.value.getCarrierId());

        Outcome<DetectCarrierResponse> unknown = new Outcome<>();
        phone.detectCarrier(9912345L, unknown);
        // A response still arrives but with a null status, so done writes "error null"; a null
        // response would have given just "error".
        assertEquals("error null", unknown.await());
    }

    @Test
    public void phoneNumberComesFromTheCarriersProxy() {
        KiwiPhoneProvider phone = KiwiPhoneProviderImpl.getInstance(RuntimeEnvironment.getApplication(), sdk);
        // Proxy base on the local server; the client appends the carrier billing path to it, as
        // the route below shows.
        String proxy = "http://localhost:" + KiwiStandInServer.PORT + "/proxy/vivo";
        Outcome<PhoneNumberResponse> offCarrierNetwork = new Outcome<>();
        phone.getPhone(new PhoneNumberRequest().withByHeader(false).withProxyEndpoint(proxy), offCarrierNetwork);
        // With byHeader false the number is not found, and the error's response carries no status.
        assertEquals("error null", offCarrierNetwork.await());

        // On the carrier's network the proxy finds the number in the header the network adds.
        KiwiStandInServer.running().route("/proxy/vivo" + CARRIER_BILLING + "/getPhoneNumber", call -> {
            Map<String, Object> answer = new HashMap<>();
            answer.put("status", "SUCCESS");
            answer.put("phone_number", MSISDN);
            return answer;
        });
        Outcome<PhoneNumberResponse> byHeader = new Outcome<>();
        phone.getPhone(new PhoneNumberRequest().withByHeader(true).withProxyEndpoint(proxy), byHeader);
        assertEquals("success SUCCESS", byHeader.await());
        // The number, answered as a JSON number, is read back as a Long equal to MSISDN.
        assertEquals(Long.valueOf(MSISDN), byHeader.value.getPhoneNumber());
    }

    /** Records the first callback, which arrives on the main looper. */
    static class Outcome<T> implements AuthenticatedCarrierBillingOperationCallbackListener<T> {
        /**
         * The callback's name, followed by the response's status when a response came; it stays
         * null until a callback runs.
         */
        String event;
        /**
         * The response last passed to a callback, or null for the callbacks that carry none.
         */
        T value;

        @Override
        public void onSuccess(T response) {
            done("success", response);
        }

        @Override
        public void onError(T response) {
            done("error", response);
        }

        @Override
        public void onNetworkUnavailable() {
            done("network", null);
        }

        @Override
        public void onTimeout() {
            done("timeout", null);
        }

        @Override
        public void onMissingReceiveSMSPermission() {
            done("permission", null);
        }

        private void done(String event, T value) {
            // For example, onSuccess with a SubscribeResponse of status SUBSCRIPTION_CREATED gives
            // "success SUBSCRIPTION_CREATED", while a null value leaves the bare name, as in
            // "timeout".
            this.event = value == null ? event : event + " " + status(value);
            this.value = value;
        }

        private static Object status(Object value) {
            // Known response types are reduced to their status; anything else, such as a
            // ResponseStatus, is used as it is.
            if (value instanceof SubscribeResponse) return ((SubscribeResponse) value).getStatus();
            if (value instanceof RestoreSubscriptionResponse) return ((RestoreSubscriptionResponse) value).getStatus();
            if (value instanceof DetectCarrierResponse) return ((DetectCarrierResponse) value).getStatus();
            if (value instanceof PhoneNumberResponse) return ((PhoneNumberResponse) value).getStatus();
            return value;
        }

        void tick() {
            // Runs whatever the client posted to the main looper, delivering pending callbacks,
            // then sleeps 25 ms to give background requests time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interruption fails the test rather than being ignored.
                throw new AssertionError(e);
            }
        }

        String await() {
            // Runs up to 800 ticks, about 20 s of sleeping. If nothing arrives it returns null,
            // and the caller's assertEquals fails on that.
            for (int i = 0; i < 800 && event == null; i++) {
                tick();
            }
            return event;
        }
    }
}
