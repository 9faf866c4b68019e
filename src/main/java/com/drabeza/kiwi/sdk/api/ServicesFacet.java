/*
 * Posts a DiscoverCountryRequest to the DISCOVER_COUNTRY endpoint inside an AsyncExecutor task and
 * decodes a GeolocationInfo from a successful answer. Its geolocation and IP address go to the
 * listener; any other outcome ends in onError.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.DiscoverGeolocationListener;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.log.KLog;

import app.auth.AsyncExecutor;
import app.auth.DiscoverCountryRequest;
import app.auth.EndpointResolver;
import app.auth.GeolocationInfo;
import app.auth.RequestFactory;
import app.auth.ServiceEndpoint;

public class ServicesFacet {

    private final Context context;

    public ServicesFacet(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * Asks the Kiwi server where the device's address is, off the caller's thread; the server
     * sees the address the request comes from.
     */
    public void discoverCurrentCountry(final DiscoverGeolocationListener listener) {
        AsyncExecutor.submit(() -> {
            Response response = RequestFactory.create(context, "discover-country", EndpointResolver.getInstance(context).getEndpoint(ServiceEndpoint.DISCOVER_COUNTRY))
                    .withBody(new DiscoverCountryRequest(), new JsonBodyMarshaller<DiscoverCountryRequest>(), CompressPolicy.GZIP_IF_BETTER)
                    .doPost(new BasicRequestHandler());
            // Decoding is skipped for an unsuccessful answer. A successful answer that decodes to
            // null is handled the same way, so both cases end in onError.
            GeolocationInfo info = response.isSuccessful() ? response.body().asCustom(new JsonBodyUnmarshaller<>(GeolocationInfo.class)) : null;
            if (info == null) {
                // The logged code can be a success code, for example 200, when the answer
                // succeeded but decoded to null.
                KLog.e(this, "KIWI_SDK", "Could not discover the current country. Http[Status={0}]", response.code());
                listener.onError();
            } else {
                // The second argument is the IP address as the server reports it.
                listener.onSuccess(info.getGeolocation(), info.getIpAddress());
            }
            return null;
        });
    }
}
