// Stand-in for React Native's Arguments: makes the arrays and maps handed back to the JavaScript.
// They keep what is put in them, in order, and print it in toString().
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Arguments {
    public static WritableArray createArray() {
        return new JavaArray();
    }

    public static WritableMap createMap() {
        return new JavaMap();
    }

    private static class JavaArray extends ArrayList<Object> implements WritableArray {
        @Override
        public void pushMap(WritableMap map) {
            add(map);
        }
    }

    private static class JavaMap extends LinkedHashMap<String, Object> implements WritableMap {
        @Override
        public void putString(String key, String value) {
            put(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            put(key, value);
        }
    }
}
