package com.prirodor.play;

import android.app.Application;
import android.content.Context;

import com.facebook.react.f_2;
import com.facebook.react.o;
import com.facebook.react.q;
import com.facebook.react.t;
import com.facebook.react.u;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements o {
  /**
   * Intentionally empty hook, run once the instance manager exists.
   */
  private static void configure(Context context, q instanceManager) { }
  private final t mReactNativeHost =
      new t(this) {
        @Override
        protected String d(){ return MainPackage.setupBundle(b(), "043e9a13b557e26603156d649a03b10e8a8e8b03e5710b991acd2f68d1911a94", 2); }

        @Override
        public boolean l() {
          return false;
        }

        @Override
        protected String f() {
          return "index";
        }

        @Override
        protected List<u> h() {
          @SuppressWarnings("UnnecessaryLocalVariable") List<u> packages = new f_2(this).a();

          // Appended after the stock packages so the app's own modules register last.
          packages.add(new MainPackage());

          return packages;
        }
      };

  @Override
  public t a() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.a(this, /* native exopackage */ false);
    // Calling i() here builds the instance manager during application start.
    configure(this, a().i());
  }
}
