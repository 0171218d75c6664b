// Stand-in for React Native's WritableNativeMap: a map.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A plain HashMap: a missing key makes getBoolean and getInt throw NullPointerException, not
 * NoSuchKeyException.
 */
public class WritableNativeMap extends HashMap<String, Object> implements WritableMap {
  public boolean hasKey(String name) {
    return containsKey(name);
  }

  public boolean getBoolean(String name) {
    return (Boolean) get(name);
  }

  public int getInt(String name) {
    return ((Number) get(name)).intValue();
  }

  public String getString(String name) {
    return (String) get(name);
  }

  public ReadableArray getArray(String name) {
    return (ReadableArray) get(name);
  }

  public void putBoolean(String key, boolean value) {
    put(key, value);
  }

  public void putInt(String key, int value) {
    put(key, value);
  }

  public void putString(String key, String value) {
    put(key, value);
  }
}
