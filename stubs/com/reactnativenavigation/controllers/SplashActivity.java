// Stand-in for react-native-navigation v1's SplashActivity: shows the app's splash layout and starts the RN host.
package com.reactnativenavigation.controllers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.reactnativenavigation.NavigationApplication;

public abstract class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createSplashLayout());
        ((NavigationApplication) getApplication()).startReactHost(this);
    }

    public abstract View createSplashLayout();
}
