/*
 * Registers the app's own native pieces with React Native: two native modules, RNConfig and
 * UtilsModule, for JavaScript to call, and two image view managers. React Native calls both
 * methods when it builds its instance, using the returned lists as given.
 */
package com.telrivia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.telrivia.ui.ReactImageDarkenedManager;
import com.telrivia.ui.ReactImageWithFadeManager;

import java.util.ArrayList;
import java.util.List;

public class CustomModulesPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new RNConfig(reactContext));
    modules.add(new UtilsModule(reactContext));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    List<ViewManager> managers = new ArrayList<>();

    managers.add(new ReactImageDarkenedManager());
    managers.add(new ReactImageWithFadeManager());

    return managers;
  }
}
