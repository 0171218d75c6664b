// Stand-in for React Native's ReactActivity: hands its life cycle to the delegate that o() makes.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class l extends Activity {
  private final m mDelegate = o();

  protected abstract String p();

  protected abstract m o();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDelegate.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    mDelegate.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mDelegate.onDestroy();
  }
}
