/*
 * Posts each event as JSON to the track-event url on a pool thread through AsyncExecutor, so track
 * returns before the request is sent. RequestFactory adds the application key and any stored auth
 * token, and stores a token the server returns. A non-successful response is only logged, and the
 * Future is dropped, so the caller gets no result.
 */
package app.auth;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * Sends analytics events to the Kiwi server, off the caller's thread.
 */
public class EventTracker {

    private static EventTracker instance;
    private final Context context;
    /**
     * One marshaller is shared by every task that this instance submits.
     */
    private final RequestBodyMarshaller<Event> marshaller = new JsonBodyMarshaller<>();

    private EventTracker(Context applicationContext) {
        this.context = applicationContext;
    }

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void track(final Event event) {
        AsyncExecutor.submit(() -> {
            Response response = RequestFactory.create(context, "track-event", EndpointResolver.getInstance(context).getEndpoint(ServiceEndpoint.TRACK_EVENT))
                    .withBody(event, marshaller, CompressPolicy.GZIP_IF_BETTER)
                    .doPost(new BasicRequestHandler());
            // The failure log includes the event type, the name and the HTTP status code.
            if (!response.isSuccessful()) {
                KLog.e(this, "KIWI_SDK", "Event {0} {1} was not tracked. Http[Status={2}]", event.getEventType(), event.getName(), response.code());
            }
            // Returning null makes the lambda a Callable. An exception thrown above is kept in the
            // dropped Future and is not logged.
            return null;
        });
    }
}
