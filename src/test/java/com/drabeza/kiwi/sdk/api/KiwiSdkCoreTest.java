/*
 * Exercises the SDK's core facets against a local KiwiStandInServer under Robolectric: build
 * state, stored user ids, the server date-time and country services, feedback, custom and timed
 * events, and session counting. setUp starts the server and builds a fresh KiwiSDK from the
 * application context before each test. A test that needs a different answer replaces a route on
 * the running server, and restoreRoutes re-registers CoreRoutes afterwards so that the override
 * does not carry into the next test. Outgoing requests are observed through capture, which queues
 * each call, and nextEvent, which picks the first queued event with a given name.
 */
package com.drabeza.kiwi.sdk.api;

import android.app.Activity;
import android.app.Application;

import com.drabeza.kiwi.sdk.api.model.DiscoverGeolocationListener;
import com.drabeza.kiwi.sdk.api.model.Feedback;
import com.drabeza.kiwi.sdk.api.model.Geolocation;
import com.drabeza.kiwi.sdk.api.model.RetrieveDateTimeListener;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.services.datetime.model.DateTimeResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.auth.DateTimeRetriever;
import app.auth.SessionManager;
import kiwi.server.CoreRoutes;
import kiwi.server.KiwiStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KiwiSdkCoreTest {

    private Application app;
    private KiwiSDK sdk;

    @Before
    public void setUp() throws Exception {
        KiwiStandInServer.start();
        app = RuntimeEnvironment.getApplication();
        sdk = KiwiSDKBuilder.create().withContext(app).build();
    }

    @After
    public void restoreRoutes() {
        // Puts the default core handlers back on the running server, undoing any route a test
        // replaced, such as the date-time failures or the 404 for country discovery.
        CoreRoutes.register(KiwiStandInServer.running());
    }

    /** Records each call to the path and accepts it. */
    static BlockingQueue<KiwiStandInServer.Call> capture(String path) {
        BlockingQueue<KiwiStandInServer.Call> calls = new LinkedBlockingQueue<>();
        // The handler adds each call to an unbounded queue and returns null, so the request is
        // answered without a body while the test polls the queue for what the SDK sent.
        KiwiStandInServer.running().route(path, call -> {
            calls.add(call);
            return null;
        });
        return calls;
    }

    /** The next custom event of that name the server receives. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> nextEvent(BlockingQueue<KiwiStandInServer.Call> calls, String name) throws InterruptedException {
        // Each poll waits up to 10 s, and calls whose name differs are dropped, so other events on
        // the same path are skipped. A poll that times out ends the loop and fails the test.
        // Calling equals on name keeps a body without a name field from throwing.
        for (KiwiStandInServer.Call call; (call = calls.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (name.equals(call.body.get("name"))) {
                return call.body;
            }
        }
        throw new AssertionError("event " + name + " not received");
    }

    @Test
    public void sdkBuildsFromContextAndIsInitialised() {
        assertTrue(sdk.initializedSuccessfuly());
    }

    @Test
    public void localUserInformationKeepsItsIds() throws Exception {
        UserInfo first = sdk.user().retrieveLocalInformation().get(10, TimeUnit.SECONDS);
        // A second SDK built from the same context must read back the same install and user ids,
        // so they are kept across instances rather than made per build.
        UserInfo again = KiwiSDKBuilder.create().withContext(app).build().user().retrieveLocalInformation().get(10, TimeUnit.SECONDS);

        assertNotNull(first.getAppInstallId());
        assertEquals(first.getAppInstallId(), again.getAppInstallId());
        assertEquals(first.getUserId(), again.getUserId());
        assertEquals(Locale.getDefault().getLanguage(), first.getDeviceLanguage());
    }

    @Test
    public void serverDateTimeArrivesFromSeconds() throws Exception {
        // Truncated to whole seconds because the server's time arrives in seconds: a clock at
        // 12,345 ms gives 12,000, so an answer of 12 s, read back as 12,000 ms, still meets the
        // lower bound.
        long before = System.currentTimeMillis() / 1000 * 1000;
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        // get waits on the returned future for up to 10 s; the listener is expected to have run by
        // then, which is why results is polled below without a timeout.
        DateTimeRetriever.getInstance(app).retrieveDateTime(listener(results)).get(10, TimeUnit.SECONDS);

        // The cast fails, and the test with it, if onError queued the string "error" instead of a
        // Date.
        Date date = (Date) results.poll();
        assertTrue(date.getTime() >= before && date.getTime() <= System.currentTimeMillis());
    }

    @Test
    public void serverDateTimeFailureReachesOnError() throws Exception {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // First failure: an HTTP 503 whose body is otherwise well formed, so onError has to follow
        // from the status alone and not from parsing.
        KiwiStandInServer.running().route("/api/1.0/services/datetime", call -> {
            call.status = 503;
            return Collections.singletonMap("time_in_utc", 90);
        });
        DateTimeRetriever.getInstance(app).retrieveDateTime(listener(results)).get(10, TimeUnit.SECONDS);

        // Second failure: a body that is not JSON at all, returned as raw bytes.
        KiwiStandInServer.running().route("/api/1.0/services/datetime", call -> "not json".getBytes());
        DateTimeRetriever.getInstance(app).retrieveDateTime(listener(results)).get(10, TimeUnit.SECONDS);

        // Each of the two calls must have queued exactly one "error".
        assertEquals("error", results.poll());
        assertEquals("error", results.poll());
    }

    private static RetrieveDateTimeListener listener(final BlockingQueue<Object> results) {
        // Turns both callbacks into queue entries, the current date on success and the string
        // "error" on failure, so a test can tell them apart by type.
        return new RetrieveDateTimeListener() {
            @Override
            public void onSuccess(DateTimeResponse dateTimeResponse) {
                results.add(dateTimeResponse.getCurrentDateTime());
            }

            @Override
            public void onError() {
                results.add("error");
            }
        };
    }

    @Test
    public void currentCountryIsDiscovered() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        sdk.services().discoverCurrentCountry(countryListener(results));

        // The expected text joins the default locale's country with the loopback address that the
        // test expects the server to report as the client IP.
        assertEquals(Locale.getDefault().getCountry() + " 127.0.0.1", results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void undiscoverableCountryReachesOnError() throws Exception {
        // A 404 with no body on the discovery path must end in onError, not onSuccess.
        KiwiStandInServer.running().route("/api/1.0/services/discoverCountry", call -> {
            call.status = 404;
            return null;
        });
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        sdk.services().discoverCurrentCountry(countryListener(results));

        assertEquals("error", results.poll(10, TimeUnit.SECONDS));
    }

    private static DiscoverGeolocationListener countryListener(final BlockingQueue<String> results) {
        return new DiscoverGeolocationListener() {
            @Override
            public void onSuccess(Geolocation geolocation, String userIp) {
                results.add(geolocation.getCountryCode() + " " + userIp);
            }

            @Override
            public void onError() {
                results.add("error");
            }
        };
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        // Capturing the feedback path both records the request and answers it for the rest of this
        // test.
        BlockingQueue<KiwiStandInServer.Call> calls = capture("/api/1.0/analytics/feedback");

        sdk.feedback().track(new Feedback().withEmail("ana@example.com").withLike(4).withRecommend(9).withComment("good").withNeedResponse(false));

        KiwiStandInServer.Call call = calls.poll(10, TimeUnit.SECONDS);
        // The application key travels as a request header, not in the body.
        assertEquals("omd-latam-android", call.header("X-Kiwi-Application-Key"));
        assertEquals("ana@example.com", call.string("email"));
        assertEquals(4L, (long) call.number("like"));
        assertEquals(9L, (long) call.number("recommend"));
        assertEquals("good", call.string("comment"));
        // need_response is read from the raw body, so it must arrive as a JSON boolean and not as
        // the string "false".
        assertEquals(false, call.body.get("need_response"));
    }

    @Test
    public void eventsAndTimedEventsReachTheServer() throws Exception {
        BlockingQueue<KiwiStandInServer.Call> calls = capture("/api/1.0/analytics/event");

        sdk.analytics().trackEvent("screen_view", Collections.singletonMap("screen", "home"));
        // A plain event carries event_type CUSTOM and its attribute map, unchanged, as payload.
        Map<String, Object> event = nextEvent(calls, "screen_view");
        assertEquals("CUSTOM", event.get("event_type"));
        assertEquals(Collections.singletonMap("screen", "home"), event.get("payload"));

        sdk.analytics().startTrackTimeEvent("video", null);
        // Robolectric's clock moves 1.5 s without sleeping, so the measured duration is exact.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        sdk.analytics().trackEvent("video", null);
        // Tracking the timed event's name adds duration in milliseconds, as a string: 1500 ms
        // advanced gives "1500".
        assertEquals(Collections.singletonMap("duration", "1500"), nextEvent(calls, "video").get("payload"));

        // Tracking the same name again gives an empty payload, so the first track cleared the
        // timer, and null attributes become an empty map.
        sdk.analytics().trackEvent("video", null);
        assertEquals(Collections.emptyMap(), nextEvent(calls, "video").get("payload"));
    }

    @Test
    public void sessionsStartAndStopWithSequentialIds() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SessionManager sessions = SessionManager.getInstance(app);

        sdk.analytics().startSession(activity);
        // Each getSequentialId call advances the counter: the first read after a start returns 2
        // and the next returns 3.
        assertEquals(2, sessions.getSequentialId());
        assertEquals(3, sessions.getSequentialId());

        // A nested start and stop leave the session running.
        sdk.analytics().startSession(activity);
        sdk.analytics().stopSession(activity);
        // The counter continues at 4 after the inner start and stop, so the outer session was
        // neither restarted nor closed.
        assertEquals(4, sessions.getSequentialId());

        sdk.analytics().stopSession(activity);
        sdk.analytics().startSession(activity);
        // After the outer stop, a new start begins the counter again at 2.
        assertEquals(2, sessions.getSequentialId());
        sdk.analytics().stopSession(activity);

        // A stop with no session running leaves the next start to open one.
        sdk.analytics().stopSession(activity);
        sdk.analytics().startSession(activity);
        assertEquals(2, sessions.getSequentialId());
        sdk.analytics().stopSession(activity);
    }
}
