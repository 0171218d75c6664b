// Stand-in for React Native's ReactActivity.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class l extends Activity {
  private final m mDelegate = o();

  protected abstract String p();

  protected abstract m o();

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDelegate.onCreate(savedInstanceState);
  }

  protected void onResume() {
    super.onResume();
    mDelegate.onResume();
  }

  protected void onDestroy() {
    super.onDestroy();
    mDelegate.onDestroy();
  }
}
