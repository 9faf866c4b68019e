package app.auth;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the query parameters of a redirect URI of a given scheme.
 */
public class UriParamParser {

    /**
     * Decoded parameters by name; a parameter without "=" has an empty value. A URI without a
     * query gives an empty map.
     */
    public static Map<String, String> parse(URI uri, String scheme) throws UriParseException, UnsupportedEncodingException {
        if (uri == null || !scheme.equalsIgnoreCase(uri.getScheme())) {
            throw new UriParseException("Expected a " + scheme + " URI, got " + uri);
        }
        Map<String, String> params = new HashMap<>();
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    public static class UriParseException extends Exception {

        public UriParseException(String message) {
            super(message);
        }
    }
}
