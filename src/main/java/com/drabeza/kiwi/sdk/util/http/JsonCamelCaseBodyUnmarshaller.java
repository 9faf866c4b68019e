/*
 * Deserializes raw response bytes into the class given at construction, using one static
 * camel-case JSON mapper shared by instances of every type parameter.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import com.fasterxml.jackson.databind.json.JsonMapper;

@Keep
public class JsonCamelCaseBodyUnmarshaller<T> extends JsonBodyUnmarshaller<T> {

    private static JsonMapper mapper = JsonUtils.getNewCamelCaseMapper();

    public JsonCamelCaseBodyUnmarshaller(Class<T> type) {
        super(type);
    }

    @Override
    public T unmarshal(byte[] rawData){
    	return JsonUtils.readValue(mapper, rawData, type);
    }
}
