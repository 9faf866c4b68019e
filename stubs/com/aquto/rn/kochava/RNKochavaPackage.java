// Stand-in for react-native-kochava's React package (its JavaScript side isn't here): registers no modules or views.
package com.aquto.rn.kochava;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNKochavaPackage implements ReactPackage {
    public RNKochavaPackage(String appId, Boolean enableDebug) {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
