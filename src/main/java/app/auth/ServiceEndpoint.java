/*
 * Each constant stores the path of one server call, relative to a base url the caller supplies.
 * Every path starts with "/api/1.0/" followed by an area: auth, profile, subscription, services or
 * analytics.
 */
package app.auth;

/**
 * The calls to the Kiwi core server, by path under the core base url.
 */
public enum ServiceEndpoint {
    SIGN_IN("/api/1.0/auth/signIn"),
    SIGN_UP("/api/1.0/auth/signUp"),
    CHECK_CREDENTIAL("/api/1.0/auth/checkCredential"),
    FORGOT_PASSWORD("/api/1.0/auth/forgotPassword"),
    CHANGE_PASSWORD("/api/1.0/auth/changePassword"),
    RESEND_CONFIRMATION_EMAIL("/api/1.0/auth/resendConfirmationEmail"),
    REFRESH_TOKEN("/api/1.0/auth/refreshToken"),
    LINK_ACCOUNT_CREDENTIAL("/api/1.0/auth/linkAccountCredential"),
    SEND_PINCODE("/api/1.0/auth/sendPincode"),
    START_TIM_AUTHENTICATION("/api/1.0/auth/tim/start"),
    UOL_START_AUTH("/api/1.0/auth/uol/start"),
    FETCH_PROFILE("/api/1.0/profile/fetch"),
    FETCH_SUBSCRIPTIONS("/api/1.0/subscription/fetch"),
    SYNC_SUBSCRIPTION("/api/1.0/subscription/sync"),
    GIFT_CARD_REDEEM("/api/1.0/subscription/giftCard/redeem"),
    GOOGLE_PLAY_RESTORE("/api/1.0/subscription/googlePlay/restore"),
    RETRIEVE_DATETIME("/api/1.0/services/datetime"),
    DISCOVER_COUNTRY("/api/1.0/services/discoverCountry"),
    TRACK_EVENT("/api/1.0/analytics/event"),
    TRACK_FEEDBACK("/api/1.0/analytics/feedback");

    private final String path;

    ServiceEndpoint(String path) {
        this.path = path;
    }

    /**
     * Example: GIFT_CARD_REDEEM.getPath() returns "/api/1.0/subscription/giftCard/redeem", which
     * KiwiPurchaseGiftCardImpl passes to its request.
     */
    public String getPath() {
        return path;
    }
}
