/*
 * How a request body is compressed. GZIP_IF_BETTER keeps the plain bytes unless the gzip output is
 * smaller.
 */
package com.drabeza.kiwi.sdk.util.http;

public enum CompressPolicy {
    GZIP,
    GZIP_IF_BETTER
}
