/*
 * Registers the app's five native modules with React Native and provides no view managers. It also
 * offers setupBundle, which MainApplication calls to run hot-update setup in the app's files
 * directory and get the bundle path to load.
 */
package com.prirodor.play;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MainPackage implements ReactPackage {

    /**
     * Setup must run before getBundleFile. The result is null when the native side reports no
     * bundle file, and the default bundle is then used.
     */
    public static String setupBundle(Context context, String binaryId, int maxRetires) {
        HotUpdateModule.setup(context.getFilesDir(), binaryId, maxRetires);
        return HotUpdateModule.getBundleFile();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(
            new ApkInstallerModule(reactContext),
            new HotUpdateModule(reactContext),
            new EncryptRequestModule(reactContext),
            new AppLauncherModule(reactContext),
            new KeepAwakeModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
