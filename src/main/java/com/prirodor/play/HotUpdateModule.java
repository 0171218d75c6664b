/*
 * Connects the native hot-update library to app start-up and to JavaScript. At start-up,
 * setup(File,String,int) hands the files directory, binary id and retry count to NativeWrapper and
 * then runs the native setup step. getBundleFile then gives React Native the bundle path to load.
 * From JavaScript, the status, mark and prepare calls go straight to the native side. reload
 * reruns native setup, uses reflection to point the live ReactInstanceManager at the current
 * bundle file, and recreates the React context.
 */
package com.prirodor.play;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;

import java.io.File;
import java.lang.reflect.Field;

public class HotUpdateModule extends ReactContextBaseJavaModule {
    static final String TAG = "HotUpdateModule";

    public HotUpdateModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "HotUpdate";
    }

    /**
     * An empty native reply means there is no override, so null is returned and React Native loads
     * its default bundle.
     */
    public static String getBundleFile() {
        String bundleFile = NativeWrapper.getBundleFile();
        Log.i(TAG, bundleFile.isEmpty() ? "Using default bundle file" : "Using bundle file " + bundleFile);
        return bundleFile.isEmpty() ? null : bundleFile;
    }

    /**
     * Chooses the log level from the reply's prefix: "info:" logs as info, "warning:" as warning,
     * "error:" as error, and any other non-empty text as invalid. An empty reply logs nothing. The
     * reply never changes control flow.
     */
    private static void setup() {
        String result = NativeWrapper.setup();
        if (!result.isEmpty()) {
            if (result.startsWith("info:")) {
                Log.i(TAG, "Setup response: " + result);
            } else if (result.startsWith("warning:")) {
                Log.w(TAG, "Setup response: " + result);
            } else if (result.startsWith("error:")) {
                Log.e(TAG, "Setup response: " + result);
            } else {
                Log.e(TAG, "Invalid setup response: " + result);
            }
        }

    }

    /**
     * The three values are handed to the native side before the setup step runs. A null rootDir
     * throws NullPointerException at toString.
     */
    public static void setup(File rootDir, String binaryId, int maxRetires) {
        NativeWrapper.setRootDir(rootDir.toString());
        NativeWrapper.setBinaryId(binaryId);
        NativeWrapper.setMaxRetires(maxRetires);
        Log.i(TAG, "Initialized with rootDir=" + rootDir + ", binaryId=" + binaryId + ", maxRetires=" + maxRetires);
        setup();
    }

    /**
     * A blocking synchronous method, so the JS thread waits for the native call and receives the
     * string directly instead of through a promise.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getBinaryId() {
        return NativeWrapper.getBinaryId();
    }

    @ReactMethod
    public void getNewBundleStatus(Promise promise) {
        promise.resolve(NativeWrapper.getNewBundleStatus());
    }

    @ReactMethod
    public void markNewBundle(boolean markAsGood, Promise promise) {
        promise.resolve(NativeWrapper.markNewBundle(markAsGood));
    }

    @ReactMethod
    public void prepareNewBundle(String zipLocation, Promise promise) {
        promise.resolve(NativeWrapper.prepareNewBundle(zipLocation));
    }

    @ReactMethod
    public void reload(final Promise promise) {
        // Runs on the calling thread before the UI work is queued, so getBundleFile below sees the
        // result of this setup.
        setup();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure in this block, including a null activity or an application that
                    // is not a ReactApplication, rejects the promise.
                    final Activity activity = getCurrentActivity();
                    final ReactInstanceManager instanceManager = ((ReactApplication) activity.getApplication())
                            .getReactNativeHost()
                            .getReactInstanceManager();
                    try {
                        // Writes the new path into the private mJSBundleFile field. If that field
                        // is missing or cannot be set, the fallback writes a file loader into
                        // mBundleLoader instead. If both fail, the outer catch rejects the
                        // promise.
                        final Field mJSBundleFile = instanceManager.getClass().getDeclaredField("mJSBundleFile");
                        mJSBundleFile.setAccessible(true);
                        mJSBundleFile.set(instanceManager, getBundleFile());
                    } catch (Throwable e) {
                        final JSBundleLoader jsBundleLoader = JSBundleLoader.createFileLoader(getBundleFile());
                        final Field mBundleLoader = instanceManager.getClass().getDeclaredField("mBundleLoader");
                        mBundleLoader.setAccessible(true);
                        mBundleLoader.set(instanceManager, jsBundleLoader);
                    }
                    try {
                        // Rebuilding the context in the background picks up the replaced bundle
                        // source. If it throws, the activity is recreated instead and the promise
                        // is still resolved.
                        instanceManager.recreateReactContextInBackground();
                    } catch (Throwable e) {
                        activity.recreate();
                        Log.e(TAG, "Failed to recreate context in background", e);
                    }
                    // Resolves once the reload has started, not when the new bundle has finished
                    // loading.
                    promise.resolve(null);
                } catch (Throwable e) {
                    Log.e(TAG, "Failed to restart application", e);
                    promise.reject(e.toString());
                }
            }
        });
    }
}
