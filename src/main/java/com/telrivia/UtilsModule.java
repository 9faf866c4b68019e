/*
 * Native module exposed to JavaScript as "Utils" that reports the device locale, country and app
 * version, and can recolour the current activity's window background. The queries answer through
 * Promises; the colour change returns nothing and moves its work to the UI thread.
 */
package com.telrivia;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Locale;

public class UtilsModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "Utils";

    public UtilsModule(ReactApplicationContext reactContext) { super(reactContext); }

    @ReactMethod
    public void getLocale(Promise promise) {
        Locale locale = getReactApplicationContext().getResources().getConfiguration().locale;

        // Yields values like "en-US"; when the locale has no country the result ends in a bare
        // dash, as in "en-".
        promise.resolve(locale.getLanguage() + "-" + locale.getCountry());
    }

    @ReactMethod
    public void getCountry(Promise promise) {
        // Resolves an empty string when the locale carries no country.
        promise.resolve(getReactApplicationContext().getResources().getConfiguration().locale.getCountry());
    }

    @ReactMethod
    public void getVersion(Promise promise) {
        PackageManager manager = getReactApplicationContext().getPackageManager();
        String packageName = getReactApplicationContext().getPackageName();
        WritableMap map = Arguments.createMap();
        // Defaults are set first so a failed lookup still resolves with "N/A" and 0; resolving in
        // finally means JavaScript always gets an answer.
        map.putString("appVersion", "N/A");
        map.putInt("buildNumber", 0);
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            map.putString("appVersion", info.versionName);
            map.putInt("buildNumber", info.versionCode);
        } catch (Exception e) {
            Log.e(REACT_CLASS, e.getMessage(), e);
        } finally {
            promise.resolve(map);
        }
    }

    @ReactMethod
    public void changeWindowBackgroundColor(final String color) {
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            Log.w(REACT_CLASS, "Couldn't change window background color. There's no Activity");
            return;
        }

        // View changes must run on the UI thread, while React methods run on the native modules
        // thread.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View backgroundView = currentActivity.getWindow().getDecorView();
                try {
                    int colorInt = Color.parseColor(color);
                    backgroundView.getRootView().setBackgroundColor(colorInt);
                } catch (IllegalArgumentException e) {
                    Log.w(REACT_CLASS, "Couldn't change window background color to " + color, e);
                }
            }
        });
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
