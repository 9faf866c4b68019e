/*
 * Launcher activity built on the navigation library's splash activity; it starts Crashlytics
 * through Fabric after creation, shows an empty layout as splash, and names "omd" as the
 * JavaScript root component.
 */
package com.telrivia;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.reactnativenavigation.controllers.SplashActivity;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends SplashActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Fabric.with(this, new Crashlytics());
  }

  @Override
  public LinearLayout createSplashLayout() {
    return new LinearLayout(this);
  }

  protected String getMainComponentName() {
    return "omd";
  }
}
