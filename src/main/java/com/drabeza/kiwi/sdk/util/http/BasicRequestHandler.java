package com.drabeza.kiwi.sdk.util.http;

/**
 * Hands back the response itself. Request returns the default value after an error, so the
 * default is the failed response, which keeps its HTTP code for the caller.
 */
public class BasicRequestHandler implements RequestHandler<Response> {

    private Response failedResponse = new Response();

    @Override
    public Response onSuccess(Response response) {
        return response;
    }

    @Override
    public Response onError(Response response) {
        failedResponse = response;
        return response;
    }

    @Override
    public Response getDefaultReturnValue() {
        return failedResponse;
    }
}
