// Stand-in for React Native's WritableArray: an array that goes to JS.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushMap(ReadableMap map);
}
