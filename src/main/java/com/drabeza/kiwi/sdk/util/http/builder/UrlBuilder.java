/*
 * Base for fluent URL construction on Android's Uri.Builder. create falls back to an
 * EmptyUrlBuilder when constructing the BasicUrlBuilder throws, so callers always get a non-null
 * builder.
 */
package com.drabeza.kiwi.sdk.util.http.builder;

import android.net.Uri;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

import app.auth.EmptyUrlBuilder;

@Keep
public abstract class UrlBuilder {

    protected Uri.Builder builder;

    protected UrlBuilder(String url){
        builder = Uri.parse(url).buildUpon();
    }

    public static UrlBuilder create(String url){
        try {
            return new BasicUrlBuilder(url);

        } catch (Exception e){
            return new EmptyUrlBuilder();
        }
    }

    public abstract UrlBuilder addQueryParameter(String key, String value);

    public abstract UrlBuilder addQueryParameter(String key, String value, boolean withoutEncode);

    public abstract String build();
}
