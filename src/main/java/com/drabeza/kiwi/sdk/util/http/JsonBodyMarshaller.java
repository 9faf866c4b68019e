/*
 * Request-body marshaller that serializes the data to JSON bytes with one static JsonMapper from
 * JsonUtils.getNewMapper(), shared by all instances, and declares ContentType.JSON for the body.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * Writes the body as snake_case JSON.
 */
public class JsonBodyMarshaller<T> implements RequestBodyMarshaller<T> {

    private static final JsonMapper mapper = JsonUtils.getNewMapper();

    @Override
    public byte[] marshal(T data, Headers headers) {
        return JsonUtils.writeValueAsBytes(mapper, data);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.JSON;
    }
}
