// Stand-in for React Native's ReactContext.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
  private final List<Object[]> mJSCalls = new ArrayList<>();
  private List<NativeModule> mNativeModules;
  private String mJSBundleFile;
  private Activity mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  /** Runs the JS bundle file (null: the bundle packed in the app) with these native modules. */
  public void initialize(String jsBundleFile, List<NativeModule> nativeModules) {
    mJSBundleFile = jsBundleFile;
    mNativeModules = nativeModules;
  }

  public boolean hasActiveCatalystInstance() {
    return mNativeModules != null;
  }

  public String getJSBundleFile() {
    return mJSBundleFile;
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    for (NativeModule module : mNativeModules) {
      if (moduleInterface.isInstance(module)) {
        return moduleInterface.cast(module);
      }
    }
    return null;
  }

  /** The JS side keeps the arguments of each call, in order, in {@link #getJSCalls()}. */
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
        new Class<?>[] {jsInterface}, (proxy, method, args) -> {
          mJSCalls.add(args);
          return null;
        }));
  }

  public List<Object[]> getJSCalls() {
    return mJSCalls;
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
  }
}
