/*
 * URL builder that appends query parameters to the superclass's builder one at a time. Values are
 * encoded by appendQueryParameter unless withoutEncode is set, and build() returns the whole URL
 * as a string.
 */
package com.drabeza.kiwi.sdk.util.http.builder;

public class BasicUrlBuilder extends UrlBuilder {

    public BasicUrlBuilder(String url) {
        super(url);
    }

    @Override
    public UrlBuilder addQueryParameter(String key, String value) {
        return addQueryParameter(key, value, false);
    }

    /**
     * withoutEncode adds the value as it is, for one that is already encoded.
     */
    @Override
    public UrlBuilder addQueryParameter(String key, String value, boolean withoutEncode) {
        if (withoutEncode) {
            String query = builder.build().getEncodedQuery();
            // Raw append: with the query "a=1", key b and value x%20y give "a=1&b=x%20y". With no
            // query yet, the "a=1&" part is left out. The key is not encoded either.
            builder.encodedQuery((query == null ? "" : query + "&") + key + "=" + value);
        } else {
            builder.appendQueryParameter(key, value);
        }
        return this;
    }

    @Override
    public String build() {
        return builder.build().toString();
    }
}
