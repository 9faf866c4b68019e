/*
 * Exercises Request with a RequestHandler against a route on KiwiStandInServer. It checks how
 * failed calls turn into the handler's default value and how request bodies are encoded and
 * compressed. The handler helper returns a different string from each of onSuccess, onError and
 * getDefaultReturnValue, so every answer shows which path ran. It also queues each status passed
 * to onError. In the body test the route queues the Content-Encoding header and then the decoded
 * body, so polls alternate header, body.
 */
package com.drabeza.kiwi.sdk.util.http;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import kiwi.server.KiwiStandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpPlumbingTest {

    /**
     * Every request targets the route that each test installs at /test/plumbing.
     */
    private static final String URL = "http://localhost:" + KiwiStandInServer.PORT + "/test/plumbing";

    @Before
    public void setUp() throws Exception {
        KiwiStandInServer.start();
    }

    /** A handler that tells which of its methods produced the result. */
    private static RequestHandler<String> handler(final BlockingQueue<Integer> errorCodes) {
        return new RequestHandler<String>() {
            @Override
            public String onSuccess(Response response) {
                return "success " + response.body().asString();
            }

            @Override
            public String onError(Response response) {
                // The body test passes null as this queue and relies on onError never being called
                // there.
                errorCodes.add(response.code());
                return "error";
            }

            @Override
            public String getDefaultReturnValue() {
                return "default";
            }
        };
    }

    @Test
    public void failedCallsGiveTheDefaultValue() {
        BlockingQueue<Integer> errorCodes = new LinkedBlockingQueue<>();
        KiwiStandInServer.running().route("/test/plumbing", call -> {
            call.status = 500;
            return Collections.singletonMap("status", "broken");
        });

        // Both failing calls return the default value, but onError still runs first: with 500 for
        // the server error, and with 0 for the empty URL, which gets no response.
        assertEquals("default", new Request("server error", URL).doGet(handler(errorCodes)));
        assertEquals("default", new Request("no url", "").doGet(handler(errorCodes)));

        // Codes are queued in call order, so the first poll is 500 and the second 0.
        assertEquals(Integer.valueOf(500), errorCodes.poll());
        assertEquals(Integer.valueOf(0), errorCodes.poll());
    }

    @Test
    public void bodiesAreSentSnakeCaseAndGzippedWhenSmallerOrAlwaysUnderGzip() throws Exception {
        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        KiwiStandInServer.running().route("/test/plumbing", call -> {
            received.add(String.valueOf(call.header("Content-Encoding")));
            received.add(call.body);
            return Collections.singletonMap("time_in_utc", 90);
        });
        // A body of 2000 repeated 'a' characters, which gzip shrinks, so GZIP_IF_BETTER compresses
        // it.
        Map<String, String> large = Collections.singletonMap("comment", new String(new char[2000]).replace('\0', 'a'));

        String answer = new Request("large", URL).withBody(large, new JsonBodyMarshaller<Map<String, String>>(), CompressPolicy.GZIP_IF_BETTER).doPost(handler(null));
        assertEquals("gzip", received.poll());
        assertEquals(large, received.poll());
        // The handler prefixes the raw response body with "success ", showing that onSuccess ran
        // on the route's answer.
        assertEquals("success {\"time_in_utc\":90}", answer);

        // The small body goes out uncompressed; its missing header becomes "null" through
        // String.valueOf. Reading withIpAddress back as ip_address shows the snake_case naming.
        new Request("small", URL).withBody(new app.auth.DiscoverCountryRequest().withIpAddress("10.0.0.1"), new JsonBodyMarshaller<app.auth.DiscoverCountryRequest>(), CompressPolicy.GZIP_IF_BETTER).doPost(handler(null));
        assertEquals("null", received.poll());
        assertEquals(Collections.singletonMap("ip_address", "10.0.0.1"), received.poll());

        // CompressPolicy.GZIP compresses even a body this small.
        new Request("gzip", URL).withBody(new app.auth.DiscoverCountryRequest().withIpAddress("10.0.0.1"), new JsonBodyMarshaller<app.auth.DiscoverCountryRequest>(), CompressPolicy.GZIP).doPost(handler(null));
        assertEquals("gzip", received.poll());
        assertEquals(Collections.singletonMap("ip_address", "10.0.0.1"), received.poll());
    }
}
