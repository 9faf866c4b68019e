package com.drabeza.kiwi.sdk.provider.purchase.core.util;

import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.media.model.MediaInfo;

public class KiwiMediaTrackHelper {

    /**
     * The media of the session (the push message that brought the user in), or null.
     */
    public static MediaInfo retrieveMediaInfo(KiwiSDK kiwiSDK) {
        return kiwiSDK.analytics().getTrackedMedia();
    }
}
