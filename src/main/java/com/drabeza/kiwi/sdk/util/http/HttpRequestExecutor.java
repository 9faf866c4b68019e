/*
 * Runs a caller-supplied request only after a connectivity check, and never lets a failure escape.
 * A NetworkException is logged at debug level and any other exception at error level; both make
 * postRequest return the caller's default value instead of the callable's result.
 */
package com.drabeza.kiwi.sdk.util.http;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.system.SystemInformation;
import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.util.concurrent.Callable;

import app.auth.NetworkException;

@Keep
public class HttpRequestExecutor {

    public static <T> T postRequest(String requestName, Context context, T defaultReturnValue, Callable<T> callable){
        try {
            // If this check throws NetworkException, the callable is never invoked.
            new SystemInformation(context).assertConnectivity();
            KLog.d(HttpRequestExecutor.class, "KIWI_SDK", "Executing {0} http request", requestName);
            return callable.call();

        }catch (NetworkException ne){
            KLog.d(HttpRequestExecutor.class, "KIWI_SDK", "Device is not connected to the internet. The request {0} will not be performed now.", requestName);

        }catch (Exception e){
            KLog.e(HttpRequestExecutor.class, "KIWI_SDK", "Error trying execute the request {0}. message={1}", requestName, e.getMessage(), e);
        }
        return defaultReturnValue;
    }
}
