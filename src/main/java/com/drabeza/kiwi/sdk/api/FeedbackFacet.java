/*
 * Posts a Feedback as a JSON body to the endpoint EndpointResolver gives for TRACK_FEEDBACK,
 * inside an AsyncExecutor task. Because track returns nothing, the caller never learns the
 * outcome.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Feedback;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.log.KLog;

import app.auth.AsyncExecutor;
import app.auth.EndpointResolver;
import app.auth.RequestFactory;
import app.auth.ServiceEndpoint;

public class FeedbackFacet {

    private final Context context;

    public FeedbackFacet(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * Sends the feedback to the Kiwi server, off the caller's thread.
     */
    public void track(final Feedback feedback) {
        AsyncExecutor.submit(() -> {
            // The endpoint is resolved on every call rather than cached in the facet.
            Response response = RequestFactory.create(context, "track-feedback", EndpointResolver.getInstance(context).getEndpoint(ServiceEndpoint.TRACK_FEEDBACK))
                    .withBody(feedback, new JsonBodyMarshaller<Feedback>(), CompressPolicy.GZIP_IF_BETTER)
                    .doPost(new BasicRequestHandler());
            // A failed post is only logged with its HTTP code, for example Status=500, and the
            // feedback is not sent again.
            if (!response.isSuccessful()) {
                KLog.e(this, "KIWI_SDK", "Feedback was not tracked. Http[Status={0}]", response.code());
            }
            return null;
        });
    }
}
