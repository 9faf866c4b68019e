package com.drabeza.kiwi.sdk.util.http;

/**
 * Turns the outcome of a call into the caller's result: onSuccess for a 2xx response, onError
 * otherwise, and getDefaultReturnValue for whatever onSuccess did not return.
 */
public interface RequestHandler<T> {

    T onSuccess(Response response);

    T onError(Response response);

    T getDefaultReturnValue();
}
