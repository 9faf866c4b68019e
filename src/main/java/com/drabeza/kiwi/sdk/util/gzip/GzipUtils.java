package com.drabeza.kiwi.sdk.util.gzip;

import com.drabeza.kiwi.sdk.util.http.Headers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    /**
     * Returns the compressed bytes, and marks the headers with Content-Encoding gzip, only when
     * they are smaller than the data.
     */
    public static byte[] gzipIfBetter(byte[] data, Headers headers) throws IOException {
        byte[] compressed = gzip(data);
        if (compressed.length >= data.length) {
            return data;
        }
        headers.put("Content-Encoding", "gzip");
        return compressed;
    }
}
