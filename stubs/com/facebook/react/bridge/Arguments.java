// Stand-in for React Native's Arguments: makes the maps modules hand back to JavaScript.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
