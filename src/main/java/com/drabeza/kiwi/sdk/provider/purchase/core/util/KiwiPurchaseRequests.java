package com.drabeza.kiwi.sdk.provider.purchase.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.HttpRequestExecutor;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.Response;

import java.util.concurrent.Callable;

import app.auth.EndpointResolver;
import app.auth.RequestFactory;
import app.auth.ServiceEndpoint;

/**
 * Calls of the purchase providers to the Kiwi server, signed as the user, and delivery of their
 * results on the main thread.
 */
public class KiwiPurchaseRequests {

    /**
     * GETs the endpoint, or POSTs the body as JSON when there is one. Null means the device is
     * offline; a call that failed answers code 0.
     */
    public static Response perform(final Context context, final String description, final ServiceEndpoint endpoint, final Object body) {
        return HttpRequestExecutor.postRequest(description, context, null, new Callable<Response>() {
            @Override
            public Response call() {
                Request request = RequestFactory.create(context, description, EndpointResolver.getInstance(context).resolve(endpoint));
                if (body == null) {
                    return request.doGet(new BasicRequestHandler());
                }
                return request.withBody(body, new JsonBodyMarshaller<Object>(), CompressPolicy.GZIP_IF_BETTER)
                        .doPost(new BasicRequestHandler());
            }
        });
    }

    public static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
