/*
 * Looks up the carrier of an msisdn and the device's phone number with GET calls to endpoints from
 * the SBS config. Each public method builds its URL and hands it to get, which runs the call on
 * asyncExecutor. get then parses the JSON body into the wanted type and reports through the
 * AbstractSbsClient listener helpers on the main thread. The public methods return at once, and
 * results arrive only through the listener.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.impl;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.KiwiPhoneProvider;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.CarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.DetectCarrierResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.PhoneNumberRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.PhoneNumberResponse;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpRequestExecutor;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;

import java.util.concurrent.Callable;

public class KiwiPhoneProviderImpl extends AbstractSbsClient implements KiwiPhoneProvider {

    private KiwiPhoneProviderImpl(Context context, KiwiSDK kiwiSDK) {
        super(context, kiwiSDK);
    }

    /**
     * Builds a new client on each call, each with its own thread pool and config lookup.
     */
    public static KiwiPhoneProvider getInstance(Context context, KiwiSDK kiwiSDK) {
        return new KiwiPhoneProviderImpl(context, kiwiSDK);
    }

    @Override
    public void detectCarrier(Long msisdn, CarrierBillingOperationCallbackListener<DetectCarrierResponse> listener) {
        // String.valueOf on a Long gives the text "null" for a null msisdn, and that text is sent
        // as the query value.
        String url = new BasicUrlBuilder(config.getDetectCarrierEndpoint())
                .addQueryParameter("msisdn", String.valueOf(msisdn)).build();
        get("detect carrier", url, DetectCarrierResponse.class, listener);
    }

    /**
     * Asks the carrier's msisdn proxy, which reads the number from the carrier's network.
     */
    @Override
    public void getPhone(PhoneNumberRequest request, CarrierBillingOperationCallbackListener<PhoneNumberResponse> listener) {
        // byHeader picks one of the two endpoint variants; both are built from the request's proxy
        // endpoint.
        String url = request.isByHeader()
                ? config.getPhoneNumberEndpoint(request.getProxyEndpoint())
                : config.getPhoneNumberByParamEndpoint(request.getProxyEndpoint());
        get("get phone number", url, PhoneNumberResponse.class, listener);
    }

    /**
     * A 2xx answer that can be read goes to onSuccess, any other answer to onError.
     */
    private <T> void get(final String operation, final String url, final Class<T> type,
            final CarrierBillingOperationCallbackListener<T> listener) {
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = HttpRequestExecutor.postRequest(operation, context, null, new Callable<Response>() {
                    @Override
                    public Response call() {
                        return new Request(operation, url)
                                .withHeaders(Headers.create().withApplicationKey(kiwiSDK.config().getApplicationKey()))
                                .doGet(new BasicRequestHandler());
                    }
                });
                // A null from the executor is reported as onNetworkUnavailable, and neither
                // onSuccess nor onError follows.
                if (response == null) {
                    callListenerOnNetworkUnavailable(listener, operation);
                    return;
                }
                // The body is parsed even for error codes, so a readable error answer from the
                // server reaches onError; an unreadable body gives null.
                T result = response.body().asCustom(new JsonBodyUnmarshaller<T>(type));
                // A 2xx answer whose body cannot be read goes to onError with a null response.
                if (response.isSuccessful() && result != null) {
                    callListenerOnSuccess(listener, result, operation);
                } else {
                    callListenerOnError(listener, result, operation);
                }
            }
        });
    }
}
