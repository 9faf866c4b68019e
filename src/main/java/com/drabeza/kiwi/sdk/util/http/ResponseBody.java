/*
 * Reads the OkHttp body fully into a String once, at construction. A null or unreadable body
 * leaves content null, so asString returns null and asCustom returns null.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public class ResponseBody {

    private String content;

    public ResponseBody(okhttp3.ResponseBody rawResponse){
        try {
        content = rawResponse.string();
        }catch (Exception e){
            content = null;
        }
    }

    public String asString(){
        return content;
    }

    public byte[] asBytes(){
        return content.getBytes();
    }

    public <T> T asCustom(ResponseBodyUnmarshaller<T> unmarshaller){
        try {
            // Any unmarshalling failure, including one caused by null content, yields null rather
            // than an exception.
            return unmarshaller.unmarshal(asBytes());
        }catch (Exception e){
            return null;
        }
    }
}
