/*
 * Application class that owns the ReactNativeHost. The host takes its bundle path from
 * MainPackage.setupBundle, which also runs hot-update setup. It turns developer support off, uses
 * "index" as the main module and registers the autolinked packages plus MainPackage. onCreate
 * initialises SoLoader and then builds the instance manager.
 */
package com.prirodor.play;

import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  private static void configure(Context context, ReactInstanceManager instanceManager) { }
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        // The host calls this while building the instance manager. The binary id string and retry
        // count 2 are handed to hot-update setup, and a null result makes React Native load the
        // bundle packaged with the app.
        @Override
        protected String getJSBundleFile(){ return MainPackage.setupBundle(getApplication(), "043e9a13b557e26603156d649a03b10e8a8e8b03e5710b991acd2f68d1911a94", 2); }

        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable") List<ReactPackage> packages = new PackageList(this).getPackages();

          // MainPackage is appended after the autolinked packages, so its modules are registered
          // last.
          packages.add(new MainPackage());

          return packages;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader must be initialised before the instance manager is built on the next line, because
    // React Native loads its native libraries through it.
    SoLoader.init(this, /* native exopackage */ false);
    // Calling getReactInstanceManager() here builds the instance manager during application start.
    configure(this, getReactNativeHost().getReactInstanceManager());
  }
}
