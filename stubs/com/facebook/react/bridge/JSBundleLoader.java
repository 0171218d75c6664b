// Stand-in for React Native's JSBundleLoader.
package com.facebook.react.bridge;

public class JSBundleLoader {
  private final String mFileName;

  private JSBundleLoader(String fileName) {
    mFileName = fileName;
  }

  public static JSBundleLoader createFileLoader(String fileName) {
    return new JSBundleLoader(fileName);
  }
}
