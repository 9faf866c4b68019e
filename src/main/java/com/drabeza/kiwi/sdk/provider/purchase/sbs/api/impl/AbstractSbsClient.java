/*
 * Holds what the SBS clients share and the steps they repeat: the application context, the SDK,
 * the SBS config, a cached worker pool, the pincode auth POST, the wait for the pincode SMS, and
 * listener calls posted to the main thread. KiwiPhoneProviderImpl, for example, runs a blocking
 * HTTP call on asyncExecutor, treats a null result as no network, and reports through the
 * callListener methods. checkForPinCode blocks until the SMS arrives or time runs out, so it
 * belongs on a worker thread. Every listener method runs through
 * KiwiPurchaseRequests.onMainThread, never on the thread that made the call.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.impl;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.provider.purchase.core.util.KiwiPurchaseRequests;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.NetworkUnavailableException;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.TimeoutWaitingPinCodeException;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.AuthResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.AuthenticatedCarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.BaseSubscribeRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.CancelSubscriptionRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.CarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.ResponseStatus;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.context.KiwiPurchaseSbsConfig;
import com.drabeza.kiwi.sdk.receiver.AuthenticationPincodeReceiver;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpRequestExecutor;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.RequestHandler;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.auth.PincodeService;
import app.auth.PincodeTimeoutException;

/**
 * What the SBS clients share: the purchase configuration, a worker pool, the pincode request and
 * wait, and delivery of results to listeners on the main thread.
 */
abstract class AbstractSbsClient {

    /**
     * Holds the application context, not the context passed in, so a long-lived client does not
     * keep an Activity alive.
     */
    protected final Context context;
    protected final KiwiSDK kiwiSDK;
    /**
     * Looked up once in the constructor; each call reads its endpoint from it at the time of the
     * call.
     */
    protected final KiwiPurchaseSbsConfig config;

    /**
     * A call may block for a whole pincode wait, so each call gets a thread of its own.
     */
    protected final Executor asyncExecutor = Executors.newCachedThreadPool();

    /**
     * Protected so subclasses can marshal cancel bodies; the two marshallers below are private
     * because only performAuthRequest uses them.
     */
    protected final RequestBodyMarshaller<CancelSubscriptionRequest> cancelSubscriptionRequestBodyMarshaller = new JsonBodyMarshaller<CancelSubscriptionRequest>();

    private final RequestBodyMarshaller<BaseSubscribeRequest<?>> authRequestBodyMarshaller = new JsonBodyMarshaller<BaseSubscribeRequest<?>>();
    private final ResponseBodyUnmarshaller<AuthResponse> authResponseBodyUnmarshaller = new JsonBodyUnmarshaller<AuthResponse>(AuthResponse.class);

    AbstractSbsClient(Context context, KiwiSDK kiwiSDK) {
        // Switched to the application context first, so the config lookup on the next line gets
        // the same context.
        this.context = context.getApplicationContext();
        this.kiwiSDK = kiwiSDK;
        this.config = KiwiPurchaseSbsConfig.getInstance(this.context, kiwiSDK);
    }

    /**
     * Asks the SBS to send a pincode by SMS to the request's msisdn. PINCODE_SENT_SUCCESSFULLY
     * means it was sent; an answer that cannot be read becomes CLIENT_ERROR.
     */
    protected AuthResponse performAuthRequest(final BaseSubscribeRequest<?> request) throws NetworkUnavailableException {
        // HttpRequestExecutor.postRequest runs the callable below, and its null result is the only
        // case that becomes NetworkUnavailableException here.
        final AuthResponse response = HttpRequestExecutor.postRequest("SBS auth", context, null,
                new Callable<AuthResponse>() {

                    @Override
                    public AuthResponse call() throws Exception {
                        // POSTs the request as JSON to the subscribe auth endpoint, gzipped only
                        // when that is smaller, with the application key header.
                        return new Request("SBS auth", new BasicUrlBuilder(config.getSubscribeAuthEndpoint()).build())
                                .withBody(request, authRequestBodyMarshaller, CompressPolicy.GZIP_IF_BETTER)
                                .withHeaders(Headers.create().withApplicationKey(kiwiSDK.config().getApplicationKey()))
                                .doPost(new RequestHandler<AuthResponse>() {
                                    @Override
                                    public AuthResponse onSuccess(Response response) {
                                        AuthResponse authResponse = response.body().asCustom(authResponseBodyUnmarshaller);
                                        // After this check the returned response always has a
                                        // status, so callers can branch on getStatus() without a
                                        // null check.
                                        if (authResponse == null || authResponse.getStatus() == null) {
                                            authResponse = new AuthResponse().withStatus(ResponseStatus.CLIENT_ERROR)
                                                    .withMessage("Could not parse response");
                                        }
                                        return authResponse;
                                    }

                                    @Override
                                    public AuthResponse onError(Response response) {
                                        // Request answers getDefaultReturnValue() for every error.
                                        return null;
                                    }

                                    @Override
                                    public AuthResponse getDefaultReturnValue() {
                                        // Every error ends here, so an HTTP error reaches the
                                        // caller as an UNKNOWN_ERROR response, not as
                                        // NetworkUnavailableException.
                                        return new AuthResponse().withStatus(ResponseStatus.UNKNOWN_ERROR)
                                                .withMessage("Default error message");
                                    }
                                });
                    }
                });

        if (response == null) {
            throw new NetworkUnavailableException();
        }
        return response;
    }

    /**
     * Waits for the pincode SMS, which AuthenticationPincodeReceiver hands to PincodeService.
     */
    protected String checkForPinCode(Integer timeoutInSeconds) throws TimeoutWaitingPinCodeException {
        // The service is reset before the receiver is registered, so the reset cannot come after a
        // pincode delivered for this wait.
        PincodeService.getInstance(context).reset();
        AuthenticationPincodeReceiver receiver = new AuthenticationPincodeReceiver();
        // This action must match the one the pincode broadcast is sent with; LocalBroadcastManager
        // delivers only within this process.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("KIWI_PIN_CODE_RECEIVER"));
        try {
            // Blocks the calling thread. Seconds become milliseconds, so 30 becomes 30000. A null
            // timeout throws NullPointerException when unboxed.
            return PincodeService.getInstance(context).waitForPincode(timeoutInSeconds * 1000);
        } catch (PincodeTimeoutException e) {
            throw new TimeoutWaitingPinCodeException();
        } finally {
            // Runs on success, on timeout and on any other exception, so receivers do not build up
            // across waits.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * Logs on the calling thread, then posts the listener call to the main thread; response and
     * listener are captured as finals for the Runnable.
     */
    protected <T> void callListenerOnSuccess(final CarrierBillingOperationCallbackListener<T> listener, final T response, String operation) {
        KLog.d(this, KiwiPurchaseSbsConfig.LOGTAG, "Success on {0}: {1}", operation, response);
        KiwiPurchaseRequests.onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(response);
            }
        });
    }

    /**
     * Logged at warn level. The response may be null, as KiwiPhoneProviderImpl passes an
     * unreadable body on as null.
     */
    protected <T> void callListenerOnError(final CarrierBillingOperationCallbackListener<T> listener, final T response, String operation) {
        KLog.w(this, KiwiPurchaseSbsConfig.LOGTAG, "Error on {0}: {1}", operation, response);
        KiwiPurchaseRequests.onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(response);
            }
        });
    }

    /**
     * Takes any listener type because only onNetworkUnavailable is called, and it carries no
     * response.
     */
    protected void callListenerOnNetworkUnavailable(final CarrierBillingOperationCallbackListener<?> listener, String operation) {
        KLog.w(this, KiwiPurchaseSbsConfig.LOGTAG, "Network unavailable on {0}", operation);
        KiwiPurchaseRequests.onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onNetworkUnavailable();
            }
        });
    }

    /**
     * Needs the authenticated listener because onTimeout exists only there.
     */
    protected void callListenerOnTimeout(final AuthenticatedCarrierBillingOperationCallbackListener<?> listener, String operation) {
        KLog.w(this, KiwiPurchaseSbsConfig.LOGTAG, "Timeout on {0}", operation);
        KiwiPurchaseRequests.onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onTimeout();
            }
        });
    }

    /**
     * Like callListenerOnTimeout, needs the authenticated listener type for
     * onMissingReceiveSMSPermission.
     */
    protected void callListenerOnMissingReceiveSMSPermission(final AuthenticatedCarrierBillingOperationCallbackListener<?> listener, String operation) {
        KLog.w(this, KiwiPurchaseSbsConfig.LOGTAG, "Missing RECEIVE_SMS permission on {0}", operation);
        KiwiPurchaseRequests.onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onMissingReceiveSMSPermission();
            }
        });
    }
}
