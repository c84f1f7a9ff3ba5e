// Stand-in for React Native's WritableArray: an array handed back to the JavaScript.
package com.facebook.react.bridge;

public interface WritableArray {
    void pushMap(WritableMap map);
}
