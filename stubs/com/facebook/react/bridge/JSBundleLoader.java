// Stand-in for React Native's JSBundleLoader.
package com.facebook.react.bridge;

public class JSBundleLoader {
  public static JSBundleLoader createFileLoader(String fileName) {
    // fileName is dropped here, unlike React Native's loader.
    return new JSBundleLoader();
  }
}
