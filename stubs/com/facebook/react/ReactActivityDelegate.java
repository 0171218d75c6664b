// Stand-in for React Native's ReactActivityDelegate.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(mActivity);
  }

  private ReactInstanceManager getReactInstanceManager() {
    return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  protected void onCreate(Bundle savedInstanceState) {
    ReactRootView rootView = createRootView();
    rootView.startReactApplication(getReactInstanceManager(), mMainComponentName);
    mActivity.setContentView(rootView);
  }

  protected void onResume() {
    getReactInstanceManager().onHostResume(mActivity);
  }

  /**
   * React Native's also unmounts the root view here; this stub does not.
   */
  protected void onDestroy() {
    getReactInstanceManager().onHostDestroy(mActivity);
  }
}
