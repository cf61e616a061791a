// Stand-in for React Native (its JS runtime and native bridge cannot run on a JVM): see README.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Makes the maps and arrays that cross the bridge. A map is no java.util.Map, as the bridge's
 * native maps are not: toHashMap() copies its entries out. An array is an ArrayList.
 */
public class Arguments {

    /**
     * This gives a plain Java map, unlike React Native, whose createMap gives a WritableNativeMap
     * backed by native code.
     */
    public static WritableMap createMap() {
        return new HashMapBackedMap();
    }

    /**
     * The result is typed as a ReadableArray with no put methods, unlike React Native, whose
     * createArray returns a WritableArray.
     */
    public static ReadableArray createArray() {
        return new ArrayListBackedArray();
    }

    private static class ArrayListBackedArray extends ArrayList<Object> implements ReadableArray {

        @Override
        public ArrayList<Object> toArrayList() {
            return new ArrayList<>(this);
        }
    }

    private static class HashMapBackedMap implements WritableMap {
        private final HashMap<String, Object> values = new HashMap<>();

        @Override
        public HashMap<String, Object> toHashMap() {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                map.put(entry.getKey(), value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value);
            }
            return map;
        }

        @Override
        public ReadableMapKeySetIterator keySetIterator() {
            Iterator<String> keys = values.keySet().iterator();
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
            Object value = values.get(name);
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
            return (Boolean) values.get(name);
        }

        @Override
        public double getDouble(String name) {
            return ((Number) values.get(name)).doubleValue();
        }

        @Override
        public String getString(String name) {
            return (String) values.get(name);
        }

        @Override
        public ReadableMap getMap(String name) {
            return (ReadableMap) values.get(name);
        }

        @Override
        public ReadableArray getArray(String name) {
            return (ReadableArray) values.get(name);
        }

        @Override
        public void putString(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            values.put(key, value);
        }

        @Override
        public void putDouble(String key, double value) {
            values.put(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            values.put(key, value);
        }

        @Override
        public void putMap(String key, ReadableMap value) {
            values.put(key, value);
        }
    }
}
