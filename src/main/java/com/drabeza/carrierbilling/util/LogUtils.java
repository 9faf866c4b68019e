/*
 * Builds tags with a fixed prefix and wraps android.util.Log. Debug, verbose and info messages go
 * out only while LOGGING_ENABLED is true. Debug and verbose also need Log.isLoggable to allow the
 * tag's level. Warnings and errors always go out.
 */
package com.drabeza.carrierbilling.util;

import android.util.Log;

public class LogUtils {

    private static final String LOG_PREFIX = "CarrierBillingSDK";

    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();

    /**
     * makeLogTag keeps the prefix plus suffix within this length.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static boolean LOGGING_ENABLED;

    static {

        // A literal compared with itself is always equal, so the flag starts false. Because it is
        // public and non-final, other code can switch it on at run time.
        LOGGING_ENABLED = !"release".equalsIgnoreCase("release");

    }

    public static String makeLogTag(final String str) {

        // The 17-character prefix leaves 6 characters. Longer names are cut to 5, so
        // "ConfigHelper" gives "CarrierBillingSDKConfi" (22 characters), while "Net" gives
        // "CarrierBillingSDKNet".
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(final Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGD(final String tag, final String message) {

        if (LOGGING_ENABLED && Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }

    }

    public static void LOGD(final String tag, final String message, final Throwable cause) {

        if (LOGGING_ENABLED && Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message, cause);
        }

    }

    public static void LOGV(final String tag, final String message) {

        if (LOGGING_ENABLED && Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, message);
        }

    }

    public static void LOGV(final String tag, final String message, final Throwable cause) {

        if (LOGGING_ENABLED && Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, message, cause);
        }

    }

    public static void LOGI(final String tag, final String message) {

        // Info skips the isLoggable check that debug and verbose apply.
        if (LOGGING_ENABLED) {
            Log.i(tag, message);
        }

    }

    public static void LOGI(final String tag, final String message, final Throwable cause) {

        if (LOGGING_ENABLED) {
            Log.i(tag, message, cause);
        }

    }

    public static void LOGW(final String tag, final String message) {
        // Warnings and errors ignore LOGGING_ENABLED.
        Log.w(tag, message);
    }

    public static void LOGW(final String tag, final String message, final Throwable cause) {
        Log.w(tag, message, cause);
    }

    public static void LOGE(final String tag, final String message) {
        Log.e(tag, message);
    }

    public static void LOGE(final String tag, final String message, final Throwable cause) {
        Log.e(tag, message, cause);
    }

    private LogUtils() { }

    public static String defaultTag() {
        return LOG_PREFIX;
    }

}
