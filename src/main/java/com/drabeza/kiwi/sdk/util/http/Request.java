/*
 * Describes one outgoing HTTP request, built fluently: description and URL at construction, then
 * headers, content type and a marshalled, optionally compressed body. Failures while setting the
 * content type or marshalling do not throw; they clear valid, which KiwiHttpClient checks before
 * sending. doGet and doPost pass this request to KiwiHttpClient and route the Response to the
 * handler's onSuccess or onError, falling back to the handler's default value.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.gzip.GzipUtils;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import okhttp3.MediaType;

@Keep
public class Request {

    private final String description;
    private final String url;
    private MediaType contentType;
    private Headers headers;
    /**
     * Package-private so KiwiHttpClient reads the body and validity flag directly.
     */
    byte[] bodyBytes;
    boolean valid;

    public <T>Request withBody(T bodyObj, RequestBodyMarshaller<T> marshaller, CompressPolicy policy){
        try {

            // The content type is set before marshalling, and the marshaller receives the
            // request's own Headers object, created here if absent.
            this.withContentType(marshaller.getContentType());
            bodyBytes = marshaller.marshal(bodyObj, getHeaders());

            if(policy != null){
                // GZIP always compresses and sets Content-Encoding here; GZIP_IF_BETTER leaves
                // both decisions to GzipUtils, which is given the headers. A null policy sends the
                // bytes as marshalled.
                if(policy == CompressPolicy.GZIP){
                    bodyBytes = GzipUtils.gzip(bodyBytes);
                    getHeaders().put("Content-Encoding", "gzip");

                } else if(policy == CompressPolicy.GZIP_IF_BETTER){
                    bodyBytes = GzipUtils.gzipIfBetter(bodyBytes, getHeaders());
                }
            }

        } catch (Exception e){
            KLog.e(this, "KIWI_SDK", "Error marshalling request body. message={0}", e.getMessage(), e);
            valid = false;
        }

        return this;
    }


    public Request withHeaders(Headers h){
        // headers already set are merged into the given ones
        if(headers != null){
            // The existing entries are put into h after its own entries, and h then replaces the
            // field, so later changes to h also change this request's headers.
            h.putAll(headers);
        }

        this.headers = h;
        return this;
    }

    /**
     * The same merge as withHeaders, without returning this for chaining.
     */
    public void addHeaders(Headers h){
        if(headers != null){
            h.putAll(headers);
        }

        this.headers = h;
    }

    public Request withContentType(ContentType contentType){
        try {
            this.contentType = contentType.getMediaType();
            // A null media type, or any exception from getMediaType, marks the request invalid
            // instead of propagating.
            if(this.contentType == null){
                valid = false;
            }
        }catch (Exception e){
            valid = false;
        }
        return this;
    }

    public String getUrl() {
        return url;
    }

    public MediaType getContentType() {
        return contentType;
    }

    public Headers getHeaders() {
        // Created lazily so callers and KiwiHttpClient never receive null.
        if(headers == null){
            headers = Headers.create();
        }
        return headers;
    }

    public Request(String description, String url){
        this.description = description;
        this.url = url;
        // Starts valid; only withContentType and withBody can clear the flag.
        valid = true;
    }

    public <T> T doGet(RequestHandler<T> requestHandler){
         return handleResult(KiwiHttpClient.call(RequestMethod.GET, this), requestHandler);
    }

    public <T> T doPost(RequestHandler<T> requestHandler){
        return handleResult(KiwiHttpClient.call(RequestMethod.POST, this), requestHandler);
    }

    protected <T> T handleResult(Response response, RequestHandler<T> requestHandler){

        // A non-2xx status, the code 0 of an empty Response, or a null response all go to onError;
        // exceptions thrown by either handler callback are logged and swallowed.
        if(response != null && response.isSuccessful()){
            KLog.d(this, "KIWI_SDK", "Request \"{0}\" executed successfully.", description);

            try {
                return requestHandler.onSuccess(response);

            } catch (Exception e){
                KLog.e(this, "KIWI_SDK", "Error trying execute listener for onSuccess. Request {0}, message={1}.", description, e.getMessage(), e);
            }

        } else {
            KLog.d(this, "KIWI_SDK", "Request \"{0}\" does NOT executed successfully.", description);

            try {
                requestHandler.onError((response == null ? new Response() : response));

            } catch (Exception e){
                KLog.e(this, "KIWI_SDK", "Error trying execute listener for onError. Request \"{0}\", message={1}.", description, e.getMessage(), e);
            }
        }

        // Reached after onError, or when onSuccess threw; a normal onSuccess returns its own value
        // above.
        return requestHandler.getDefaultReturnValue();
    }

    public String getDescription() {
        return description;
    }
}
