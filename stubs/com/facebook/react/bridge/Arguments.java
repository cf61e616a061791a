// Stand-in for React Native (its JS runtime and native bridge cannot run on a JVM): see README.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** Makes the maps and arrays that cross the bridge: a HashMap and an ArrayList, so Gson writes their entries. */
public class Arguments {

    public static WritableMap createMap() {
        return new HashMapBackedMap();
    }

    public static ReadableArray createArray() {
        return new ArrayListBackedArray();
    }

    private static class ArrayListBackedArray extends ArrayList<Object> implements ReadableArray {
    }

    private static class HashMapBackedMap extends HashMap<String, Object> implements WritableMap {

        @Override
        public ReadableMapKeySetIterator keySetIterator() {
            Iterator<String> keys = keySet().iterator();
            return new ReadableMapKeySetIterator() {
                @Override
                public boolean hasNextKey() {
                    return keys.hasNext();
                }

                @Override
                public String nextKey() {
                    return keys.next();
                }
            };
        }

        @Override
        public ReadableType getType(String name) {
            Object value = get(name);
            if (value == null) {
                return ReadableType.Null;
            } else if (value instanceof Boolean) {
                return ReadableType.Boolean;
            } else if (value instanceof Number) {
                return ReadableType.Number;
            } else if (value instanceof String) {
                return ReadableType.String;
            } else if (value instanceof ReadableMap) {
                return ReadableType.Map;
            }
            return ReadableType.Array;
        }

        @Override
        public boolean getBoolean(String name) {
            return (Boolean) get(name);
        }

        @Override
        public double getDouble(String name) {
            return ((Number) get(name)).doubleValue();
        }

        @Override
        public String getString(String name) {
            return (String) get(name);
        }

        @Override
        public ReadableMap getMap(String name) {
            return (ReadableMap) get(name);
        }

        @Override
        public ReadableArray getArray(String name) {
            return (ReadableArray) get(name);
        }

        @Override
        public void putString(String key, String value) {
            put(key, value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            put(key, value);
        }

        @Override
        public void putDouble(String key, double value) {
            put(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            put(key, value);
        }

        @Override
        public void putMap(String key, ReadableMap value) {
            put(key, value);
        }
    }
}
