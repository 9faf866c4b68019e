package com.drabeza.carrierbilling.exception;

/**
 * Exception raised when a carrier configuration is not found.
 */
public class CarrierConfigurationNotFoundException extends Exception {
    /**
     * Creates an exception with null as its detail message.
     */
    public CarrierConfigurationNotFoundException() {
    }

    /**
     * Creates an exception with a detail message.
     *
     * @param detailMessage the detail message
     */
    public CarrierConfigurationNotFoundException(String detailMessage) {
        // This is a checked exception, so callers must catch or declare it. The message reaches
        // Exception unchanged.
        super(detailMessage);
    }

    /**
     * Creates an exception with a detail message and a cause.
     *
     * @param detailMessage the detail message
     * @param throwable the cause
     */
    public CarrierConfigurationNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Creates an exception with a cause.
     *
     * @param throwable the cause
     */
    public CarrierConfigurationNotFoundException(Throwable throwable) {
        // With only a cause, the message becomes the cause's toString, or null when the cause is
        // null.
        super(throwable);
    }
}
