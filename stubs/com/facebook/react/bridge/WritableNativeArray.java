// Stand-in for React Native's WritableNativeArray: a list.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * A plain list, so equals compares elements.
 */
public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
  public String getString(int index) {
    return (String) get(index);
  }

  public ReadableMap getMap(int index) {
    return (ReadableMap) get(index);
  }

  public void pushMap(ReadableMap map) {
    add(map);
  }
}
