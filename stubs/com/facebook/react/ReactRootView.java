// Stand-in for React Native's ReactRootView.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private String mJSModuleName;

  public ReactRootView(Context context) {
    super(context);
  }

  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
    mJSModuleName = moduleName;
    // Unlike React Native, this never attaches the view to the manager.
    if (reactInstanceManager.getCurrentReactContext() == null) {
      reactInstanceManager.recreateReactContextInBackground();
    }
  }

  public String getJSModuleName() {
    return mJSModuleName;
  }
}
