/*
 * Fetches the server's current time over HTTP on a background executor and reports it through a
 * RetrieveDateTimeListener. retrieveDateTime submits a task that sends a GET to the
 * RETRIEVE_DATETIME endpoint taken from EndpointResolver. The task unmarshals the JSON body into a
 * DateTimeTransferObject and converts its seconds value into a DateTimeResponse. Each task calls
 * exactly one of onSuccess or onError, and an exception thrown by either callback is logged rather
 * than rethrown.
 */
package app.auth;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.RetrieveDateTimeListener;
import com.drabeza.kiwi.sdk.services.datetime.model.DateTimeResponse;
import com.drabeza.kiwi.sdk.sync.buffer.model.UpdateFailedException;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class DateTimeRetriever {

    private static DateTimeRetriever instance;
    private final Context context;
    private ResponseBodyUnmarshaller<DateTimeTransferObject> unmarshaller;
    private final EndpointResolver config;

    public DateTimeRetriever(Context applicationContext) {
        this.context = applicationContext;
        this.config = EndpointResolver.getInstance(applicationContext);
        // The JSON unmarshaller is built once here and reused by every retrieval task.
        this.unmarshaller = new JsonBodyUnmarshaller<DateTimeTransferObject>(DateTimeTransferObject.class);
        this.store = LocalSettingsStore.getInstance(applicationContext);
    }

    /**
     * Caches the first instance, built from the application context; later calls reuse it and
     * ignore the context they pass in.
     */
    public static DateTimeRetriever getInstance(Context context) {
        if (instance == null) {
            instance = new DateTimeRetriever(context.getApplicationContext());
        }

        return instance;
    }

    private final LocalSettingsStore store;

    /**
     * The returned Future always yields null; the caller learns the outcome only through the
     * listener.
     */
    public Future<Void> retrieveDateTime(final RetrieveDateTimeListener listener) {
        return AsyncExecutor.submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                try {
                    Response response = fetchDateTime();

                    // A response that is not successful is turned into a
                    // DateTimeRetrievalException, which the outer catch routes to onError.
                    if (response.isSuccessful()) {
                        KLog.d(this, "KIWI_SDK", "Retrieved datetime successfully. Response=" + response);
                        DateTimeTransferObject dateTimeResponseTO = response.body().asCustom(unmarshaller);

                        DateTimeResponse dateTimeResponse = toDateTimeResponse(dateTimeResponseTO);
                        if (dateTimeResponse != null) {

                            // This inner try keeps an exception from onSuccess out of the outer
                            // catch, so a failing success callback is only logged and onError is
                            // not also called.
                            try {
                                listener.onSuccess(dateTimeResponse);

                            } catch (Exception e) {
                                KLog.e(this, "KIWI_SDK", "Error executing listener on retrieveDateTime. message={0}", e.getMessage(), e);
                            }

                        } else {
                            // Reached when the body was absent or had no timeInUTC, so
                            // toDateTimeResponse returned null.
                            throw new DateTimeRetrievalException("Could not parse response to DateTimeResponse object. Response=" + response);
                        }

                    } else {
                        throw new DateTimeRetrievalException("Error retrieving datetime. Http[Status=" + response.code() + "]");
                    }

                } catch (Exception e) {
                    KLog.e(this, "KIWI_SDK", "Error while retrieving datetime. message={1}", e.getMessage(), e);

                    try {
                        listener.onError();

                    } catch (Exception e2) {
                        KLog.e(this, "KIWI_SDK", "Error executing listener on retrieveDateTime. message={0}", e2.getMessage(), e2);
                    }
                }
                return null;
            }

            private Response fetchDateTime() throws UpdateFailedException {
                // Builds the URL from the configured endpoint and sends a GET; an
                // UpdateFailedException or any other failure here ends in the outer catch and
                // onError.
                return RequestFactory.create(context, "retrieve-datetime", new BasicUrlBuilder(config.getEndpointUrl(ServiceEndpoint.RETRIEVE_DATETIME)).build()).doGet(new BasicRequestHandler());
            }
        });
    }

    private DateTimeResponse toDateTimeResponse(DateTimeTransferObject dateTimeResponseTO) {
        // Returns null instead of a partial response so that call() reports the case as an error.
        if (dateTimeResponseTO == null || dateTimeResponseTO.getTimeInUTC() == null) {
            return null;
        }

        final DateTimeResponse dateTimeResponse = new DateTimeResponse();

        // The server value is read as seconds and scaled to milliseconds for Date, e.g. timeInUTC
        // 1500 gives 1,500,000 ms.
        final Long millis = dateTimeResponseTO.getTimeInUTC() * 1000L;
        dateTimeResponse.setCurrentDateTime(new Date(millis));

        return dateTimeResponse;
    }
}
