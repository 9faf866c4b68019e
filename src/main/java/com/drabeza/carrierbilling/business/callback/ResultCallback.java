/*
 * Generic success/error callback whose two default handlers both end by calling the empty
 * onComplete hook.
 */
package com.drabeza.carrierbilling.business.callback;

import android.support.annotation.Nullable;

public abstract class ResultCallback<T, E> {

    public void onSuccess(@Nullable final T result) {
        onComplete();
    }

    public void onError(@Nullable final E error) {
        onComplete();
    }

    public void onComplete() {

    }
}
