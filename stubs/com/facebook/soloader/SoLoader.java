// Stand-in for SoLoader: React Native's native libraries, which it would load, are not used here.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void a(Context context, boolean nativeExopackage) {
  }
}
