package app.auth;

/**
 * Response body whose operation status comes as "status".
 */
public abstract class StatusResponseBody<S> extends IntegrationResponseBody {

    private S status;

    public S getStatus() {
        return status;
    }
}
