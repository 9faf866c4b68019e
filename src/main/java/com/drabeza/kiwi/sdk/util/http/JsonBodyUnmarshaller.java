package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * Reads a snake_case JSON body into the type given to the constructor; null when it cannot.
 */
public class JsonBodyUnmarshaller<T> implements ResponseBodyUnmarshaller<T> {

    private static final JsonMapper mapper = JsonUtils.getNewMapper();

    protected final Class<T> type;

    public JsonBodyUnmarshaller(Class<T> type) {
        this.type = type;
    }

    @Override
    public T unmarshal(byte[] rawData) {
        return JsonUtils.readValue(mapper, rawData, type);
    }
}
