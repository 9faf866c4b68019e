// Stand-in for React Native's WritableNativeArray (native-backed there): a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override
    public void pushMap(WritableMap map) {
        add(map);
    }
}
