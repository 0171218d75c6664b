// Stand-in for React Native's ReactRootView.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class x extends FrameLayout {
  private String mJSModuleName;

  public x(Context context) {
    super(context);
  }

  public void startReactApplication(q reactInstanceManager, String moduleName) {
    mJSModuleName = moduleName;
    if (reactInstanceManager.getCurrentReactContext() == null) {
      reactInstanceManager.h();
    }
  }

  public String getJSModuleName() {
    return mJSModuleName;
  }
}
