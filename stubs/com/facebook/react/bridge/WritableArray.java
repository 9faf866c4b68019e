// Stand-in for React Native's WritableArray: a JavaScript array Java builds.
package com.facebook.react.bridge;

public interface WritableArray {
    void pushMap(WritableMap map);
}
