package com.drabeza.kiwi.sdk.util.log;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Logs through android.util.Log. The message is a MessageFormat pattern ({0}, {1}, ...) filled with
 * the arguments; a Throwable as the last argument is logged with its stack trace.
 */
public class KLog {

    public static void d(Object source, String tag, String messagePattern, Object... args) {
        log(Log.DEBUG, source, tag, messagePattern, args);
    }

    public static void i(Object source, String tag, String messagePattern, Object... args) {
        log(Log.INFO, source, tag, messagePattern, args);
    }

    public static void w(Object source, String tag, String messagePattern, Object... args) {
        log(Log.WARN, source, tag, messagePattern, args);
    }

    public static void e(Object source, String tag, String messagePattern, Object... args) {
        log(Log.ERROR, source, tag, messagePattern, args);
    }

    private static void log(int priority, Object source, String tag, String messagePattern, Object[] args) {
        String sourceName = (source instanceof Class ? (Class<?>) source : source.getClass()).getName();
        String message = messagePattern;
        if (args.length > 0) {
            try {
                message = MessageFormat.format(messagePattern, args);
            } catch (IllegalArgumentException notAPattern) {
                // Messages built by concatenation may hold braces of their own.
            }
            if (args[args.length - 1] instanceof Throwable) {
                message += '\n' + Log.getStackTraceString((Throwable) args[args.length - 1]);
            }
        }
        Log.println(priority, tag, sourceName.substring(sourceName.lastIndexOf('.') + 1) + ": " + message);
    }
}
