/*
 * Exposes installed-app queries and app launching to JavaScript under the module name
 * "AppLauncher". listApps reads every package the PackageManager returns and resolves an array
 * with one map per package. isAnyAppInstalled probes package names in order and resolves true at
 * the first one found. startApp fires the launch intent for a single package. The methods keep no
 * state beyond the application context, so they can be called in any order.
 */
package com.prirodor.play;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

public class AppLauncherModule extends ReactContextBaseJavaModule {
    static final String TAG = "AppLauncherModule";
    private final ReactApplicationContext reactContext;

    public AppLauncherModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "AppLauncher";
    }

    @ReactMethod
    public void listApps(Promise promise) {
        PackageManager pm = reactContext.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        WritableArray array = new WritableNativeArray();
        for (PackageInfo pi : packs) {
            WritableMap app = new WritableNativeMap();
            app.putString("name", pm.getApplicationLabel(pi.applicationInfo).toString());
            app.putString("packageName", pi.packageName);
            if (pi.applicationInfo.icon != 0) {
                app.putString("icon", Uri.parse("android.resource://" + pi.packageName + "/"
                        + pi.applicationInfo.icon).toString());
            }
            app.putBoolean("isSystemPackage", isSystemPackage(pi));
            array.pushMap(app);
        }

        promise.resolve(array);
    }

    /**
     * Masks the application flags with FLAG_SYSTEM, and any nonzero result counts as a system
     * package.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @ReactMethod
    public void isAnyAppInstalled(ReadableArray bundleIds, Promise promise) {
        // Stops at the first installed id. An empty array, or one where no id is found, falls
        // through to resolve false.
        for (int i = 0; i < bundleIds.size(); i++) {
            String key = bundleIds.getString(i);
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, which is
                // ignored so the next id is tried. Any other failure is logged and also skipped.
                reactContext.getPackageManager().getPackageInfo(key, PackageManager.GET_ACTIVITIES);
                promise.resolve(true);
                return;
            } catch (PackageManager.NameNotFoundException ignore) {
            } catch (Throwable e) {
                Log.e(TAG, "Failed to get package info of " + key, e);
            }
        }
        promise.resolve(false);
    }

    @ReactMethod
    public void startApp(String bundleId, Promise promise) {
        // The launch intent is null when the package is missing or has no launcher activity, and
        // then false is resolved without starting anything.
        Intent intent = reactContext.getPackageManager().getLaunchIntentForPackage(bundleId);
        boolean res = false;
        if (intent != null) {
            reactContext.startActivity(intent);
            res = true;
        }
        // true only means startActivity returned without throwing. It does not confirm that the
        // target app opened.
        promise.resolve(res);
    }

}
