/*
 * An immutable holder of install id, user id and device language, set once by the constructor;
 * UserFacet.retrieveLocalInformation returns one through a Future.
 */
package com.drabeza.kiwi.sdk.api.model;

public class UserInfo {

    private final String appInstallId;
    private final String userId;
    private final String deviceLanguage;

    public UserInfo(String appInstallId, String userId, String deviceLanguage) {
        this.appInstallId = appInstallId;
        this.userId = userId;
        this.deviceLanguage = deviceLanguage;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }
}
