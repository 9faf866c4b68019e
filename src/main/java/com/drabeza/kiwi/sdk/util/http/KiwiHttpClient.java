/*
 * Performs a synchronous HTTP call for a Request through one shared OkHttp client and wraps the
 * outcome in a Response. An invalid request, a blank URL, a timeout or any other exception yields
 * an empty Response instead of throwing. An empty Response has code 0, so callers see it as
 * unsuccessful. The finally block logs the elapsed time on every path, including the early
 * returns.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

@Keep
public class KiwiHttpClient {

    /**
     * Shared by every call: connections must open within 5 seconds, and a read stalling past 15
     * seconds surfaces as the SocketTimeoutException caught below.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(5l, TimeUnit.SECONDS).readTimeout(15l, TimeUnit.SECONDS).build();

    public static Response call(RequestMethod method, Request request){

        KLog.d(KiwiHttpClient.class, "KIWI_SDK", "Requesting \"{0}\" ({1}) [url={2}, contentType={3}, headers={4}]...", request.getDescription(), method, request.getUrl(), request.getContentType(), request.getHeaders());
        long start = System.currentTimeMillis();

        try {

            // Request clears valid when setting the content type or marshalling the body failed.
            if(!request.valid){
                KLog.d(KiwiHttpClient.class, "KIWI_SDK", "The request was not built successfully and request \"{0}\" will not be performed.", request.getDescription());
                return new Response();
            }

            if(request.getUrl() == null || request.getUrl().trim().isEmpty()){
                KLog.d(KiwiHttpClient.class, "KIWI_SDK", "The url to request was not built successfully and request \"{0}\" will not be performed.", request.getDescription());
                return new Response();
            }

            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());

            RequestBody body = null;

            // Without body bytes the RequestBody stays null, as a GET needs; OkHttp rejects a null
            // body for POST by throwing, which lands in the generic catch.
            if(request.bodyBytes != null){
                body = RequestBody.create(request.getContentType(), request.bodyBytes);
            }

            builder.method(method.name(), body);

            // getHeaders creates an empty Headers when none were set, so this is not null; header
            // replaces any earlier value of the same name.
            Map<String, String> headers = request.getHeaders().toMap();
            for (Map.Entry<String,String> h : headers.entrySet()){
                builder.header(h.getKey(), h.getValue());
            }

            // The Response constructor reads the whole body into a string here, so the body is
            // consumed before this method returns.
            return new Response(httpClient.newCall(builder.build()).execute());

        } catch (SocketTimeoutException se){
            KLog.e(KiwiHttpClient.class, "KIWI_SDK", "SocketTimeout performing http call. Request=\"{0}\", URL={1}, Message={2}", request.getDescription(), request.getUrl(), se.getMessage());
            return new Response();

        } catch (Exception e){
            KLog.e(KiwiHttpClient.class, "KIWI_SDK", "Error performing http call. Request=\"{0}\", URL={1}, Message={2}", request.getDescription(), request.getUrl(), e.getMessage(), e);
            return new Response();

        } finally {
            KLog.d(KiwiHttpClient.class, "KIWI_SDK", "Http call performed (in {0}ms) for \"{1}\".", (System.currentTimeMillis() - start), request.getDescription());
        }
    }

}
