/*
 * Maps the string codes carried in a push extra to the two ways a notification can be opened.
 */
package app.auth;

public enum  NotificationOpenMethod {
    START_ACTIVITY("0"),
    SEND_BROADCAST("1");


    private String value;

    NotificationOpenMethod(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * A linear scan over the constants, e.g. "1" gives SEND_BROADCAST; a null or unknown code
     * matches nothing and yields null.
     */
    public static NotificationOpenMethod fromValue(String value) {
        for (NotificationOpenMethod notificationOpenMethod : NotificationOpenMethod.values()) {
            if (notificationOpenMethod.getValue().equals(value)) {
                return notificationOpenMethod;
            }
        }

        return null;
    }
}
