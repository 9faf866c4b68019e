package com.telrivia;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The "RNConfig" module. Nothing in the Java side says what JavaScript reads from it, so it
 * exposes nothing beyond its name.
 */
public class RNConfig extends ReactContextBaseJavaModule {

    public RNConfig(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNConfig";
    }
}
