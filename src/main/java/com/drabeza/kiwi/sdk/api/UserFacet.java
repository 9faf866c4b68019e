/*
 * Reads the user's stored install id, user id and device language from LocalSettingsStore inside
 * an AsyncExecutor task and returns a Future of them.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.UserInfo;

import java.util.concurrent.Future;

import app.auth.AsyncExecutor;
import app.auth.LocalSettingsStore;

public class UserFacet {

    private final Context context;

    public UserFacet(Context applicationContext) {
        this.context = applicationContext;
    }

    public Future<UserInfo> retrieveLocalInformation() {
        return AsyncExecutor.submit(() -> LocalSettingsStore.getInstance(context).getUserInfo());
    }
}
