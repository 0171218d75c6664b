// Stand-in for React Native's ReactNativeHost.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class t {
  private final Application mApplication;
  private q mReactInstanceManager;

  protected t(Application application) {
    mApplication = application;
  }

  public q i() {
    if (mReactInstanceManager == null) {
      mReactInstanceManager = new q(b(), d(), f(), l(), h());
    }
    return mReactInstanceManager;
  }

  protected final Application b() {
    return mApplication;
  }

  protected abstract String d();

  public abstract boolean l();

  protected abstract String f();

  protected abstract List<u> h();
}
