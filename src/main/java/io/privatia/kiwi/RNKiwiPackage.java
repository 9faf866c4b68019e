/*
 * React Native package that keeps the config URL passed to its constructor. It hands that URL,
 * with the React application context, to the single RNKiwiModule built on each createNativeModules
 * call, and it registers no view managers.
 */
package io.privatia.kiwi;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNKiwiPackage implements ReactPackage {
    private final String configUrl;

    public RNKiwiPackage(String configUrl) {
        this.configUrl = configUrl;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new RNKiwiModule(reactContext, configUrl));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
