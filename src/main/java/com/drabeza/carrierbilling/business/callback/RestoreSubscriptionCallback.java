package com.drabeza.carrierbilling.business.callback;

/**
 * Outcome of a restoration with the SMS pincode read automatically.
 */
public interface RestoreSubscriptionCallback<T, E> {

    void onSuccess(Object data);

    void onError(Object data);

    void onTimeout();

    void onMissingReceiveSMSPermission();
}
