// Stand-in for React Native's ReactInstanceManager.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private final Application mApplication;
  private final List<ReactPackage> mPackages;
  private String mJSBundleFile;
  private ReactContext mCurrentReactContext;
  private Activity mCurrentActivity;

  ReactInstanceManager(Application application, String jsBundleFile, String jsMainModuleName,
      boolean useDeveloperSupport, List<ReactPackage> packages) {
    // jsMainModuleName and useDeveloperSupport are ignored, so there is no developer support.
    mApplication = application;
    mJSBundleFile = jsBundleFile;
    mPackages = packages;
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  /** Makes a new React context that runs the bundle file that mJSBundleFile names. */
  public void recreateReactContextInBackground() {
    // Runs synchronously here, while React Native builds the context on a background thread.
    ReactApplicationContext context = new ReactApplicationContext(mApplication);
    List<NativeModule> modules = new ArrayList<>();
    for (ReactPackage reactPackage : mPackages) {
      modules.addAll(reactPackage.createNativeModules(context));
    }
    context.initialize(mJSBundleFile, modules);
    context.onHostResume(mCurrentActivity);
    mCurrentReactContext = context;
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onHostResume(activity);
    }
  }

  public void onHostDestroy(Activity activity) {
    if (activity == mCurrentActivity) {
      onHostResume(null);
    }
  }
}
