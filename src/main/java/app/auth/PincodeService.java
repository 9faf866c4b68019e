/*
 * Posts a send-pincode request and turns every failure into an UNKNOWN_ERROR response. It then
 * lets a caller block on a queue until a pincode arrives through onPincodeReceived. The intended
 * order is reset, then sendPincode, then waitForPincode, while the receiving side calls
 * onPincodeReceived on another thread. The queue is the only state those threads share.
 */
package app.auth;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.SendPincodeResponse;
import com.drabeza.kiwi.sdk.api.model.auth.msisdn.SendPincodeStatus;
import com.drabeza.kiwi.sdk.util.Carrier;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks the Kiwi servers to send a pincode by SMS, and waits for the pincode that
 * AuthenticationPincodeReceiver hands over when the SMS arrives.
 */
public class PincodeService {

    private static final String LOG_TAG = "KIWI_SDK";

    private static PincodeService instance;
    private final Context context;
    private final EndpointResolver endpointResolver;
    /**
     * The queue is unbounded, so offer never blocks or drops. Pincodes wait in arrival order, and
     * each one is taken by at most one waitForPincode call.
     */
    private final BlockingQueue<String> receivedPincodes = new LinkedBlockingQueue<>();

    private final RequestBodyMarshaller<SendPincodeRequest> requestMarshaller = new JsonBodyMarshaller<>();
    private final ResponseBodyUnmarshaller<SendPincodeResponse> responseUnmarshaller =
            new JsonBodyUnmarshaller<>(SendPincodeResponse.class);

    private PincodeService(Context context) {
        this.context = context;
        this.endpointResolver = EndpointResolver.getInstance(context);
    }

    public static synchronized PincodeService getInstance(Context context) {
        if (instance == null) {
            instance = new PincodeService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Drops pincodes that arrived before the wait about to start.
     */
    public void reset() {
        receivedPincodes.clear();
    }

    public SendPincodeResponse sendPincode(Long msisdn, Integer sendPincodeOptions) {
        // The options are sent as given; no carrier id is set on this path.
        return sendPincode(new SendPincodeRequest().withMsisdn(msisdn).withSendPincodeOptions(sendPincodeOptions));
    }

    public SendPincodeResponse sendPincode(Long msisdn, Carrier carrier) {
        // A null carrier sends no carrier id rather than failing.
        return sendPincode(new SendPincodeRequest().withMsisdn(msisdn)
                .withCarrierId(carrier == null ? null : carrier.getCarrierId()));
    }

    /**
     * An HTTP error, an unreadable answer or any exception gives UNKNOWN_ERROR.
     */
    private SendPincodeResponse sendPincode(SendPincodeRequest sendPincodeRequest) {
        try {
            Response response = RequestFactory.create(context, "send-pincode",
                            new BasicUrlBuilder(endpointResolver.resolve(ServiceEndpoint.SEND_PINCODE)).build())
                    .withBody(sendPincodeRequest, requestMarshaller, CompressPolicy.GZIP_IF_BETTER)
                    .doPost(new BasicRequestHandler());
            // The body is parsed only on success; otherwise the value stays null and falls through
            // to the error path.
            SendPincodeResponse sendPincodeResponse = response.isSuccessful() ? response.body().asCustom(responseUnmarshaller) : null;
            // A parsed body without a send status also counts as a failure.
            if (sendPincodeResponse != null && sendPincodeResponse.getSendPincodeStatus() != null) {
                return sendPincodeResponse;
            }
            // Reached on an HTTP error or a missing status; the log records the HTTP code.
            KLog.e(this, LOG_TAG, "Could not ask for a pincode to be sent. Error code: " + response.code());
        } catch (Exception e) {
            KLog.e(this, LOG_TAG, "Unexpected error while asking for a pincode to be sent.", e);
        }
        // Every fallback pairs UNKNOWN_ERROR with integration status NONE.
        return new SendPincodeResponse(SendPincodeStatus.UNKNOWN_ERROR, AuthenticationIntegrationStatus.NONE);
    }

    /**
     * Blocks until a pincode arrives (or one already has since the last reset) or the time is up.
     */
    public String waitForPincode(Integer timeoutMillis) throws PincodeTimeoutException {
        try {
            // poll returns null once the timeout passes, and a timeout of 0 checks the queue once
            // without waiting. A null timeoutMillis throws NullPointerException on unboxing, and
            // that exception is not caught here.
            String pincode = receivedPincodes.poll(timeoutMillis, TimeUnit.MILLISECONDS);
            if (pincode != null) {
                return pincode;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see it; the interrupt is
            // then reported as a timeout.
            Thread.currentThread().interrupt();
        }
        throw new PincodeTimeoutException();
    }

    public void onPincodeReceived(String pincode) {
        // Null is dropped here because LinkedBlockingQueue rejects null with an exception.
        if (pincode != null) {
            receivedPincodes.offer(pincode);
        }
    }
}
