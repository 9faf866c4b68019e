package com.drabeza.kiwi.sdk.provider.purchase.core.util;

import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.ExecutionException;

public class KiwiUserInfoHelper {

    /**
     * The ids of this installation and user; null when they could not be read.
     */
    public static UserInfo retrieveUserInfo(KiwiSDK kiwiSDK) {
        try {
            return kiwiSDK.user().retrieveLocalInformation().get();
        } catch (InterruptedException | ExecutionException e) {
            KLog.w(KiwiUserInfoHelper.class, "KIWI_SDK_PP_SBS", "Could not read the user information: {0}", e.getMessage());
            return null;
        }
    }
}
