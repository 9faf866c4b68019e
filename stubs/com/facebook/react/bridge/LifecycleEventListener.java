// Stand-in for React Native's LifecycleEventListener: the host activity's lifecycle as modules hear it.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
