/*
 * Serializes a request body to JSON bytes with one static camel-case mapper shared by every
 * instance; the headers argument is not used here.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import com.fasterxml.jackson.databind.json.JsonMapper;

@Keep
public class JsonCamelCaseBodyMarshaller<T> extends JsonBodyMarshaller<T> {

    private static JsonMapper mapper = JsonUtils.getNewCamelCaseMapper();

    @Override
    public byte[] marshal(T data, Headers headers) {
    	return JsonUtils.writeValueAsBytes(mapper, data);
    }
}
