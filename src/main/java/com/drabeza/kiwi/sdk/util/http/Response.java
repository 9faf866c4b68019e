/*
 * Wraps an optional OkHttp response together with a body that is read eagerly at construction. The
 * no-argument form represents a call that produced no response: its code is 0, it has no headers,
 * and its body content is null.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public class Response {

    private okhttp3.Response rawResponse;
    private final ResponseBody body;

    public Response() {
        body = new ResponseBody(null);
    }

    public Response(okhttp3.Response rawResponse) {
        this.rawResponse = rawResponse;
        this.body = new ResponseBody(rawResponse.body());
    }

    public boolean isSuccessful() {
        int responseCode = this.code();
        // Only 200 to 299 count as success, so the code 0 of a response-less instance is
        // unsuccessful.
        return responseCode >= 200 && responseCode < 300;
    }


    public int code() {
        return this.rawResponse != null ? this.rawResponse.code() : 0;
    }

    public ResponseBody body() {
        return this.body;
    }

    public String retrieveHeader(String name) {
        return this.rawResponse != null ? this.rawResponse.header(name, null) : null;
    }
}
