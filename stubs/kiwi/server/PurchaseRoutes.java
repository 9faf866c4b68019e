// Stand-in for the Kiwi purchase services (SBS carrier billing, msisdn proxies, subscriptions, gift cards, Google Play checks): routes of the Kiwi stand-in server.
package kiwi.server;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.auth.ServiceEndpoint;

/**
 * A billing service that answers unpaid: pincodes are sent, but nobody has paid for a
 * subscription, so subscribe, restore and cancel end without one and there are no subscriptions.
 * Malformed requests fail.
 */
public final class PurchaseRoutes {

    /** KiwiPurchaseSbsConfig's paths. */
    private static final String CARRIER_BILLING = "/api/1.0/subscription/carrierBilling";

    /** Registers the purchase routes; a test that overrode one puts them back with this. */
    public static void register(KiwiStandInServer server) {
        server.route(CARRIER_BILLING + "/auth", call -> {
            if (!identified(call)) {
                return fail(call, "msisdn and carrier_id are required");
            }
            return status("PINCODE_SENT_SUCCESSFULLY", "Pincode sent to " + call.number("msisdn"));
        });
        server.route(CARRIER_BILLING + "/subscribe", call -> {
            if (!identified(call)) {
                return fail(call, "msisdn and carrier_id are required");
            }
            String pincode = call.string("pincode");
            if (!"true".equals(call.string("skip_auth")) && (pincode == null || !pincode.matches("\\d{4,8}"))) {
                return status("INVALID_PINCODE", "The pincode must be 4 to 8 digits");
            }
            return status("UNKNOWN_ERROR", "No payment for msisdn " + call.number("msisdn") + ": no subscription");
        });
        KiwiStandInServer.Route cancel = call -> {
            if (!identified(call)) {
                return fail(call, "msisdn and carrier_id are required");
            }
            return status("UNKNOWN_ERROR", "Msisdn " + call.number("msisdn") + " has no subscription to cancel");
        };
        server.route(CARRIER_BILLING + "/cancel", cancel);
        server.route("/api/1.0/subscription/davidSubscription/cancel", cancel);
        server.route(CARRIER_BILLING + "/detectCarrier", PurchaseRoutes::detectCarrier);

        // The carriers' msisdn proxies: the number is what the carrier's network adds to the
        // request, as a header or as a parameter. A request from outside its network has none.
        Map<String, Object> config = readConfig();
        for (Map<String, Object> carrier : list(config, "carriers")) {
            Object proxy = carrier.get("msisdn_proxy_endpoint");
            if (proxy instanceof String && ((String) proxy).startsWith("http://localhost:" + KiwiStandInServer.PORT)) {
                String base = URI.create((String) proxy).getPath();
                String ddi = ddi(config, carrier.get("country_code"));
                server.route(base + CARRIER_BILLING + "/getPhoneNumber", call -> phoneNumber(call, call.header("X-MSISDN"), ddi));
                server.route(base + CARRIER_BILLING + "/getPhoneNumberByParam", call -> phoneNumber(call, call.query.get("msisdn"), ddi));
            }
        }

        server.route(ServiceEndpoint.FETCH_SUBSCRIPTIONS.getPath(), call -> new ArrayList<>());
        server.route(ServiceEndpoint.SYNC_SUBSCRIPTION.getPath(), call -> {
            call.status = call.number("id") == null ? 400 : 404;
            return new HashMap<>();
        });
        server.route(ServiceEndpoint.GIFT_CARD_REDEEM.getPath(), call -> {
            String code = call.string("code");
            call.status = code == null || code.trim().isEmpty() ? 400 : 404;
            return Collections.singletonMap("status", "ERROR_UNKNOWN");
        });
        server.route(ServiceEndpoint.GOOGLE_PLAY_RESTORE.getPath(), call -> {
            // Google Play knows no purchase, so none pays for a subscription.
            if (call.string("purchase_data") == null) {
                call.status = 400;
            }
            return new HashMap<>();
        });
    }

    private static boolean identified(KiwiStandInServer.Call call) {
        Long msisdn = call.number("msisdn");
        return msisdn != null && msisdn > 0 && call.number("carrier_id") != null;
    }

    private static Map<String, Object> status(String status, String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    private static Map<String, Object> fail(KiwiStandInServer.Call call, String message) {
        call.status = 400;
        return status("CLIENT_ERROR", message);
    }

    /**
     * The first active carrier of the country whose dialling code starts the msisdn.
     */
    private static Object detectCarrier(KiwiStandInServer.Call call) {
        String msisdn = call.query.get("msisdn");
        Map<String, Object> config = readConfig();
        for (Map<String, Object> country : list(config, "countries")) {
            if (msisdn != null && msisdn.matches("\\d+") && msisdn.startsWith(String.valueOf(country.get("ddi")))) {
                for (Map<String, Object> carrier : list(config, "carriers")) {
                    if (Boolean.TRUE.equals(carrier.get("active")) && String.valueOf(country.get("code")).equals(carrier.get("country_code"))) {
                        Map<String, Object> answer = new HashMap<>();
                        answer.put("status", "SUCCESS");
                        answer.put("carrier_id", carrier.get("id"));
                        return answer;
                    }
                }
            }
        }
        call.status = 404;
        return new HashMap<>();
    }

    /**
     * A request that carries no number comes from the phone's line, the setting kiwi.msisdn, which
     * is on the proxy carrier's network when its dialling code is that of the carrier's country.
     */
    private static Object phoneNumber(KiwiStandInServer.Call call, String msisdn, String ddi) {
        String line = System.getProperty("kiwi.msisdn");
        if (msisdn == null && line != null && ddi != null && line.startsWith(ddi)) {
            msisdn = line;
        }
        if (msisdn == null || !msisdn.matches("\\d+")) {
            call.status = 404;
            return new HashMap<>();
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("phone_number", Long.valueOf(msisdn));
        return answer;
    }

    /**
     * The dialling code of the country with this code, or null.
     */
    private static String ddi(Map<String, Object> config, Object countryCode) {
        for (Map<String, Object> country : list(config, "countries")) {
            if (String.valueOf(country.get("code")).equals(countryCode)) {
                return String.valueOf(country.get("ddi"));
            }
        }
        return null;
    }

    /**
     * The carrier configuration file the server serves; empty when it cannot be read.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> readConfig() {
        try {
            return KiwiStandInServer.JSON.readValue(new File("src/main/assets/carrier_config.json"), Map.class);
        } catch (IOException e) {
            return new HashMap<>();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> config, String key) {
        Object items = config.get(key);
        return items instanceof List ? (List<Map<String, Object>>) items : new ArrayList<>();
    }
}
