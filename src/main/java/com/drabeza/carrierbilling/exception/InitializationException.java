package com.drabeza.carrierbilling.exception;

/**
 * Exception class for initialization of SDK.
 */
public class InitializationException extends Exception {

    InitializationException() {
    }

    /**
     * Constructor with formatted exception message.
     * @param messageFormat format string of the message
     * @param args format args
     */
    public InitializationException(String messageFormat, Object... args) {
        // messageFormat is a String.format pattern. Placeholders that do not match args throw from
        // this constructor. A call with one String argument binds to the plain-message constructor
        // instead.
        this(String.format(messageFormat, args));
    }

    /**
     * Constructor with exception message.
     * @param message Exception message.
     */
    public InitializationException(String message) {
        super(message);
    }

    InitializationException(Throwable cause) {
        super(cause);
    }

    public InitializationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    @Override
    public String toString() {
        // Shows only the message, without the class name. This is null when no message was given.
        return this.getMessage();
    }
}
