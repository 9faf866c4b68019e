// Stand-in for react-native-navigation v1's NavigationApplication: holds the app's React packages and the RN host, forwards activity lifecycle to the ActivityCallbacks it is given.
package com.reactnativenavigation;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.reactnativenavigation.controllers.ActivityCallbacks;

import java.util.List;

public abstract class NavigationApplication extends Application {

    private ReactInstanceManager reactInstanceManager;

    public abstract boolean isDebug();

    public abstract List<ReactPackage> createAdditionalReactPackages();

    public abstract String getJSMainModuleName();

    public void setActivityCallbacks(ActivityCallbacks activityCallbacks) {
        registerActivityLifecycleCallbacks(activityCallbacks);
    }

    /** Starts the RN host once, with the splash as its activity. */
    public void startReactHost(Activity host) {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(host, createAdditionalReactPackages());
        }
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}
