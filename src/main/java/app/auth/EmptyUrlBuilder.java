package app.auth;

import com.drabeza.kiwi.sdk.util.http.builder.UrlBuilder;

/**
 * Stands for a url that could not be parsed: it builds an empty url, which KiwiHttpClient does
 * not request.
 */
public class EmptyUrlBuilder extends UrlBuilder {

    public EmptyUrlBuilder() {
        super("");
    }

    @Override
    public UrlBuilder addQueryParameter(String key, String value) {
        return this;
    }

    @Override
    public UrlBuilder addQueryParameter(String key, String value, boolean withoutEncode) {
        return this;
    }

    @Override
    public String build() {
        return "";
    }
}
