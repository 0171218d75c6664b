// Stand-in for React Native's ReactActivityDelegate.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class m {
  private final Activity mActivity;
  private final String mMainComponentName;

  public m(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected x a() {
    return new x(mActivity);
  }

  private q getReactInstanceManager() {
    return ((o) mActivity.getApplication()).a().i();
  }

  protected void onCreate(Bundle savedInstanceState) {
    x rootView = a();
    rootView.startReactApplication(getReactInstanceManager(), mMainComponentName);
    mActivity.setContentView(rootView);
  }

  protected void onResume() {
    getReactInstanceManager().onHostResume(mActivity);
  }

  protected void onDestroy() {
    getReactInstanceManager().onHostDestroy(mActivity);
  }
}
