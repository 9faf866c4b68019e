/*
 * Tests of the static CarrierBillingSDK calls against the server from KiwiStandInServer, through
 * helpers in CarrierBillingTestSupport. start(url) sets the SDK up with a configuration URL, or
 * with none when given null. last and awaitBroadcast read the intents the SDK broadcasts, and
 * Result collects a callback's outcome for await. Tests add server routes with running().route,
 * whose handler answers with bytes or a map. The SDK keeps its state across tests, so the @After
 * reset has to run after every test.
 */
package com.drabeza.carrierbilling;

import android.app.Application;
import android.os.Parcel;

import com.drabeza.carrierbilling.business.callback.CheckSubscriptionCallback;
import com.drabeza.carrierbilling.CarrierBillingTestSupport.Result;
import com.drabeza.carrierbilling.business.model.CarrierBillingResponse;
import com.drabeza.carrierbilling.business.model.CarrierDetectMethod;
import com.drabeza.carrierbilling.business.model.Country;
import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.business.model.LoginResultStatus;
import com.drabeza.carrierbilling.business.model.MsisdnData;
import com.drabeza.carrierbilling.exception.CarrierBillingSdkNotInitializedException;
import com.drabeza.carrierbilling.exception.CarrierConfigurationNotFoundException;
import com.drabeza.carrierbilling.exception.ConfigurationFileNotUpdatedException;
import com.drabeza.carrierbilling.util.ConfigFileUpdateHelper;
import com.drabeza.carrierbilling.util.ConfigHelper;
import com.drabeza.kiwi.sdk.api.SubscriptionFacet;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.auth.LogoutResultStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kiwi.server.KiwiStandInServer;

import static com.drabeza.carrierbilling.CarrierBillingTestSupport.CONFIG_URL;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.MSISDN;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.SUBSCRIPTION_ACTION;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.UPDATED;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.await;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.awaitBroadcast;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.last;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.paid;
import static com.drabeza.carrierbilling.CarrierBillingTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * CarrierBillingSDK's public calls against the Kiwi stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarrierBillingSDKTest {

    /**
     * Path suffix appended to the proxy prefixes the routes are registered under.
     */
    private static final String PROXY_BY_PARAM = "/api/1.0/subscription/carrierBilling/getPhoneNumberByParam";

    @After
    public void forgetTheSdk() throws Exception {
        // The SDK and its singletons hold the Application of the finished test; without this
        // reset, the next test's start would run on stale state.
        CarrierBillingTestSupport.reset();
    }

    @Test
    public void downloadsAndParsesTheConfiguration() throws Exception {
        start(CONFIG_URL);

        // The update broadcast reports a successful configuration load.
        assertTrue(last(UPDATED).getBooleanExtra(ConfigFileUpdateHelper.EXTRA_RESULT, false));
        assertTrue(CarrierBillingSDK.isConfigFileUpdated());
        assertEquals("http://localhost:18089/carrierbilling/", CarrierBillingSDK.getConfigFilePath());
        // The downloaded configuration is then queried by country, by country code and by carrier
        // id.
        assertEquals(2, ConfigHelper.getActiveCarriersByCountry("br").size());
        assertEquals("52", ConfigHelper.getCountryByCode("MX").getDdi());
        assertEquals(CarrierDetectMethod.KIWI, ConfigHelper.getCarrierById(3).getCarrierDetectMethod());
        assertEquals("omd.telcel.weekly", ConfigHelper.getActiveCarrierConfigsByCarrierId(3).get(0).getSkuKiwi());
    }

    @Test
    public void usesTheBundledConfigurationWhenTheDownloadFails() throws Exception {
        start("http://localhost:18089/carrierbilling/missing/carrier_config.json");

        // The download fails, yet the update still reports true, because the bundled configuration
        // is loaded instead. It holds four carriers.
        assertTrue(last(UPDATED).getBooleanExtra(ConfigFileUpdateHelper.EXTRA_RESULT, false));
        assertEquals(4, ConfigHelper.getCarriers().size());
    }

    @Test
    public void keepsTheLastGoodConfigurationWhenTheServerAnswersWithAnotherPage() throws Exception {
        Application application = start(CONFIG_URL);
        // The route answers with an HTML page instead of a configuration.
        KiwiStandInServer.running().route("/carrierbilling/down/carrier_config.json", call -> "<html>Maintenance</html>".getBytes());
        // Earlier broadcasts are cleared so that awaitBroadcast sees only this update's result.
        shadowOf(application).clearBroadcastIntents();

        CarrierBillingSDK.updateConfigurationFile("http://localhost:18089/carrierbilling/down/carrier_config.json");

        assertTrue(awaitBroadcast(UPDATED).getBooleanExtra(ConfigFileUpdateHelper.EXTRA_RESULT, false));
        // The configuration file kept by the application still loads, so the HTML answer did not
        // replace it.
        assertTrue(ConfigHelper.loadConfiguration(application, "carrier_config.json"));
    }

    @Test
    public void aResponseKeepsItsCountryThroughAParcel() {
        Country country = new Country();
        country.setCode("BR");
        Parcel parcel = Parcel.obtain();
        new CarrierBillingResponse().withMsisdn(MSISDN).withCountry(country).writeToParcel(parcel, 0);
        // Rewinds to the start before reading; otherwise reading begins past the written data.
        parcel.setDataPosition(0);

        assertEquals("BR", CarrierBillingResponse.CREATOR.createFromParcel(parcel).getCountry().getCode());
    }

    @Test
    public void launchesNeedTheSdkAndItsConfiguration() throws Exception {
        start(null);
        try {
            // start(null) gives no configuration, so launching must fail with
            // ConfigurationFileNotUpdatedException.
            CarrierBillingSDK.launchSubscriptionFlow(MSISDN, 1);
            fail();
        } catch (ConfigurationFileNotUpdatedException expected) {
        }
        CarrierBillingSDK.updateConfigurationFile(CONFIG_URL);
        awaitBroadcast(UPDATED);
        try {
            // Claro (4) has no active configuration
            CarrierBillingSDK.launchSubscriptionFlow(MSISDN, 4);
            fail();
        } catch (CarrierConfigurationNotFoundException expected) {
        }
        // Clearing the static flag reaches the not-initialized path without tearing the SDK down.
        // The @After reset covers this changed state.
        CarrierBillingTestSupport.setStatic(CarrierBillingSDK.class, "sSdkInitialized", false);
        try {
            CarrierBillingSDK.getKiwiSDK();
            fail();
        } catch (CarrierBillingSdkNotInitializedException expected) {
        }
    }

    @Test
    public void checkSubscriptionsFindsNoneUnpaid() throws Exception {
        start(CONFIG_URL);
        // A null value means the callback has not run yet; await polls until it has.
        AtomicReference<Boolean> subscribed = new AtomicReference<>();

        CarrierBillingSDK.checkSubscriptions(true, 1, new CheckSubscriptionCallback() {
            @Override
            public void onSuccess(boolean isSubscribed) {
                subscribed.set(isSubscribed);
            }
        });

        await(() -> subscribed.get() != null);
        assertEquals(false, subscribed.get());
        // With nothing paid, the callback reports false and the subscription broadcast carries
        // state "NOK".
        assertEquals("NOK", String.valueOf(last(SUBSCRIPTION_ACTION).getSerializableExtra("EXTRA_SUBSCRIPTION_STATE")));
    }

    @Test
    public void checkSubscriptionsOfAUserFindsAnyActiveSubscription() throws Exception {
        start(CONFIG_URL);
        paid("omd.vivo.weekly");
        AtomicReference<Boolean> subscribed = new AtomicReference<>();
        SubscriptionFacet subscriptions = CarrierBillingSDK.getKiwiSDK().subscription();
        subscriptions.fetchSubscriptions(null);
        // The check reads local subscriptions, so the test waits until the fetch with a null
        // listener has filled them.
        await(() -> !subscriptions.getLocalSubscriptions().isEmpty());

        CarrierBillingSDK.checkSubscriptions(true, "user-1", new CheckSubscriptionCallback() {
            @Override
            public void onSuccess(boolean isSubscribed) {
                subscribed.set(isSubscribed);
            }
        });

        await(() -> subscribed.get() != null);
        assertEquals(true, subscribed.get());
        // A positive check broadcasts the matching Subscription, whose sku is the one paid() set
        // up.
        Subscription subscription = (Subscription) awaitBroadcast(SUBSCRIPTION_ACTION).getSerializableExtra("EXTRA_SUBSCRIPTION");
        assertEquals("omd.vivo.weekly", subscription.getSku());
    }

    @Test
    @Config(qualifiers = "pt-rBR") // the device, and so the stand-in server, are in Brazil
    public void detectsTheCountryAndTheMsisdnThroughTheCarrierProxy() throws Exception {
        // No country is passed to detectMsisdn, so the country comes from the pt-rBR device
        // configuration.
        start(CONFIG_URL);
        // Vivo's network adds the number to the request
        KiwiStandInServer.running().route("/proxy/vivo" + PROXY_BY_PARAM,
                call -> phoneNumber(5511987654321L));
        Result<MsisdnData, Void> detected = new Result<>();

        CarrierBillingSDK.detectMsisdn(detected);

        MsisdnData data = (MsisdnData) detected.await();
        assertEquals(Long.valueOf(5511987654321L), data.getMsisdn());
        // The number comes from the proxy route, and the carrier is found as id 1.
        assertEquals(Long.valueOf(1), data.getCarrierId());
    }

    @Test
    public void detectsTheCarrierOfTheMsisdnWithKiwi() throws Exception {
        start(CONFIG_URL);
        KiwiStandInServer.running().route("/proxy/telcel" + PROXY_BY_PARAM, call -> phoneNumber(5215512345678L));
        Result<MsisdnData, Void> detected = new Result<>();

        // With "MX" given, the number is found through the other proxy route and credited to
        // carrier 3.
        CarrierBillingSDK.detectMsisdn("MX", detected);

        MsisdnData data = (MsisdnData) detected.await();
        assertEquals(Long.valueOf(5215512345678L), data.getMsisdn());
        assertEquals(Long.valueOf(3), data.getCarrierId());
    }

    @Test
    public void msisdnDetectionEndsWhenNoProxyKnowsTheNumber() throws Exception {
        start(CONFIG_URL);
        KiwiStandInServer.running().route("/proxy/vivo" + PROXY_BY_PARAM,
                call -> Collections.singletonMap("status", "SUCCESS"));
        Result<MsisdnData, Void> detected = new Result<>();

        CarrierBillingSDK.detectMsisdn("BR", detected);

        assertEquals("null", detected.await());
        // Detection ends through the failure path: await returns the string "null" and success
        // stays false.
        assertTrue(!detected.success);
    }

    @Test
    public void loginPrefixesANationalNumberThatStartsLikeTheDiallingCode() throws Exception {
        start(CONFIG_URL);

        // area code 55 in Brazil, whose dialling code is 55
        CarrierBillingSDK.sendLoginAccountPincode(55987654321L, 1, new Result<>());

        // The national number 55987654321 begins with 55, as Brazil's dialling code does, yet 55
        // is still prefixed: 55 followed by 55987654321 gives 5555987654321.
        assertEquals(5555987654321L, CarrierBillingSDK.getFormattedMsisdn());
    }

    @Test
    public void fetchesAndKeepsTheSignedInAccount() throws Exception {
        KiwiAccount account = signIn();
        // After login, the account is also kept locally.
        assertEquals(account.getAccountUUID(), CarrierBillingSDK.getLocalKiwiAccount().getAccountUUID());
        Result<KiwiAccount, Void> fetched = new Result<>();

        CarrierBillingSDK.fetchKiwiAccount(fetched);

        assertEquals(account.getAccountUUID(), ((KiwiAccount) fetched.await()).getAccountUUID());
    }

    @Test
    public void logsTheAccountOut() throws Exception {
        signIn();
        Result<LogoutResultStatus, LogoutResultStatus> logout = new Result<>();

        CarrierBillingSDK.logoutAccount(logout);

        assertEquals(LogoutResultStatus.SUCCESS, logout.await());
        // Logging out removes the locally kept account.
        assertNull(CarrierBillingSDK.getLocalKiwiAccount());
    }

    /**
     * Starts the SDK with the downloaded configuration and logs in by pincode on carrier 1. If the
     * login fails, the assertion message shows what await returned.
     */
    private static KiwiAccount signIn() throws Exception {
        start(CONFIG_URL);
        Result<KiwiAccount, LoginResultStatus> login = new Result<>();
        CarrierBillingSDK.loginAccountWithPincode(MSISDN, 1, "1234", login);
        Object account = login.await();
        assertTrue(String.valueOf(account), login.success);
        return (KiwiAccount) account;
    }

    /**
     * The body a proxy route answers with: status SUCCESS plus the number under phone_number.
     */
    private static Map<String, Object> phoneNumber(long msisdn) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("phone_number", msisdn);
        return answer;
    }
}
