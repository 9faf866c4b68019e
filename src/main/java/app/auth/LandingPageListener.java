package app.auth;

/**
 * Receives the values the landing page's form holds once the page has finished loading.
 */
public interface LandingPageListener {

    void processHTML(String id, String timeoutDate, String phone, String carrierId, String currency, String price, String applicationId);
}
