/*
 * Maps each push extra to the string key it is stored under in an intent, as MediaInfoExtractor
 * does for the publication and content ids; getKey returns that string.
 */
package app.auth;

public enum PushExtraKey {
    PUSH_ACTION("action"),
    NOTIFICATION_OPEN_METHOD("open_method"),
    JSON_EXTRA("data_json"),
    PUBLICATION_ID("publication_id"),
    PUSH_CONTENT_ID("content_id"),
    PUSH_TYPE("type"),
    NOTIFICATION_ALERT("alert"),
    NOTIFICATION_MESSAGE("message"),
    NOTIFICATION_TICKER("ticker"),
    NOTIFICATION_CHANNEL_ID("channel_id");

    private final String key;

    PushExtraKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
