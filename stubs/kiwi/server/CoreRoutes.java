// Stand-in for the Kiwi core server: server date/time, current country discovery, analytics events and feedback.
package kiwi.server;

import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class CoreRoutes {

    /** Registers the core routes; a test that overrode one puts them back with this. */
    public static void register(KiwiStandInServer server) {
        server.route("/api/1.0/services/datetime", call -> Collections.singletonMap("time_in_utc", System.currentTimeMillis() / 1000));
        server.route("/api/1.0/services/discoverCountry", CoreRoutes::discoverCountry);
        server.route("/api/1.0/analytics/event", CoreRoutes::event);
        server.route("/api/1.0/analytics/feedback", CoreRoutes::feedback);
    }

    /**
     * Locates the address the request comes from. A caller on this machine or its local network is
     * where this machine is: the country of its locale. Other addresses are unknown here (404).
     */
    private static Object discoverCountry(KiwiStandInServer.Call call) {
        InetAddress address = call.exchange.getRemoteAddress().getAddress();
        String country = Locale.getDefault().getCountry();
        if (!(address.isLoopbackAddress() || address.isSiteLocalAddress()) || country.isEmpty()) {
            call.status = 404;
            return null;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("geolocation", Collections.singletonMap("country_code", country));
        answer.put("ip_address", address.getHostAddress());
        return answer;
    }

    /** An event has a type, a custom one a name too, and a payload that is an object if any. */
    private static Object event(KiwiStandInServer.Call call) {
        Object type = call.body.get("event_type");
        Object payload = call.body.get("payload");
        boolean wellFormed = type instanceof String
                && (!"CUSTOM".equals(type) || call.string("name") != null)
                && (payload == null || payload instanceof Map);
        call.status = wellFormed ? 200 : 400;
        return null;
    }

    /** Feedback says whether it needs a response, and has a like, a recommend or a comment; the scores are numbers. */
    private static Object feedback(KiwiStandInServer.Call call) {
        Map<String, Object> body = call.body;
        Object like = body.get("like");
        Object recommend = body.get("recommend");
        boolean wellFormed = body.get("need_response") instanceof Boolean
                && (like == null || like instanceof Integer)
                && (recommend == null || recommend instanceof Integer)
                && (like != null || recommend != null || body.get("comment") instanceof String);
        call.status = wellFormed ? 200 : 400;
        return null;
    }
}
