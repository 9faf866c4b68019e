/*
 * Builds the Jackson mappers the SDK uses and wraps reading and writing so callers need no checked
 * exceptions. One static snake_case mapper serves the methods that take no mapper, while
 * getNewMapper and getNewCamelCaseMapper give fresh instances with the same settings. Reading logs
 * and returns null on failure, so a null from readValue can mean bad JSON as well as a JSON null.
 */
package com.drabeza.kiwi.sdk.util;

import com.drabeza.kiwi.sdk.util.log.KLog;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.IOException;

/**
 * Jackson mappers of the SDK: snake_case on the wire (camelCase for the camel-case variant),
 * unknown properties ignored, null values left out. Reading yields null on failure; writing
 * throws IllegalArgumentException.
 */
public class JsonUtils {

    /**
     * Built once at class load and shared by writeValueAsString and the TypeReference readValue.
     */
    private static final JsonMapper mapper = getNewMapper();

    public static JsonMapper getNewMapper() {
        return newMapper(PropertyNamingStrategies.SNAKE_CASE);
    }

    public static JsonMapper getNewCamelCaseMapper() {
        return newMapper(PropertyNamingStrategies.LOWER_CAMEL_CASE);
    }

    /**
     * The unknown-property feature is disabled, so extra JSON fields are skipped. NON_NULL leaves
     * null fields out of written JSON, so an unset Boolean is absent rather than false.
     */
    private static JsonMapper newMapper(PropertyNamingStrategy naming) {
        return JsonMapper.builder()
                .propertyNamingStrategy(naming)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .serializationInclusion(JsonInclude.Include.NON_NULL)
                .build();
    }

    /**
     * Uses the mapper passed in, not the shared one, so a camel-case mapper can be used for
     * writing.
     */
    public static byte[] writeValueAsBytes(JsonMapper mapper, Object value) {
        try {
            return mapper.writeValueAsBytes(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String writeValueAsString(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * On failure the log names the target class, and the caller gets null.
     */
    public static <T> T readValue(JsonMapper mapper, byte[] json, Class<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            KLog.e(JsonUtils.class, "KIWI_SDK", "Could not read {0}. message={1}", type.getSimpleName(), e.getMessage());
            return null;
        }
    }

    public static <T> T readValue(String json, TypeReference<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            KLog.e(JsonUtils.class, "KIWI_SDK", "Could not read {0}. message={1}", type.getType(), e.getMessage());
            return null;
        }
    }
}
