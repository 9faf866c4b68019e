package app.auth;

import java.util.Locale;

public class ChannelNameFormatter {

    /**
     * Channel name shown to the user: the id with its first letter in upper case, e.g. "offers" gives "Offers".
     */
    public static String format(String channelId) {
        if (channelId.isEmpty()) {
            return channelId;
        }
        return channelId.substring(0, 1).toUpperCase(Locale.ROOT) + channelId.substring(1);
    }
}
