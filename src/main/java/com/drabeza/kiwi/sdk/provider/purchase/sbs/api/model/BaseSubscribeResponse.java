/*
 * Carries the status and message of an SBS answer for its subclasses, with fluent setters that
 * keep the subclass type.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

/**
 * Status and message of an SBS answer. The with methods return this same object.
 */
public abstract class BaseSubscribeResponse<T extends BaseSubscribeResponse<T>> {

    private ResponseStatus status;
    private String message;

    /**
     * The unchecked cast holds when T is the subclass itself, as in AuthResponse extends
     * BaseSubscribeResponse<AuthResponse>.
     */
    @SuppressWarnings("unchecked")
    public T withStatus(ResponseStatus status) {
        this.status = status;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T withMessage(String message) {
        this.message = message;
        return (T) this;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{status=" + status + ", message=" + message + "}";
    }
}
