package com.drabeza.carrierbilling.exception;

/**
 * Thrown when the SDK has not been initialized.
 */
public class CarrierBillingSdkNotInitializedException extends Exception {
    /**
     * Creates an exception with null as its detail message.
     */
    public CarrierBillingSdkNotInitializedException() {
    }

    /**
     * Creates an exception with a detail message.
     *
     * @param detailMessage the detail message
     */
    public CarrierBillingSdkNotInitializedException(String detailMessage) {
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
    public CarrierBillingSdkNotInitializedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Creates an exception with a cause.
     *
     * @param throwable the cause
     */
    public CarrierBillingSdkNotInitializedException(Throwable throwable) {
        // With only a cause, the message becomes the cause's toString, or null when the cause is
        // null.
        super(throwable);
    }
}
