package com.prirodor.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.o;
import com.facebook.react.x;
import com.github.kevinejohn.keyevent.KeyEventModule;
import com.swmansion.gesturehandler.react.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

/** The start: run alone, it prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String BINARY_ID = "043e9a13b557e26603156d649a03b10e8a8e8b03e5710b991acd2f68d1911a94";

    /** Starts the app as Android does, from the launcher intent that the manifest gives. */
    public static ActivityController<? extends Activity> start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.prirodor.play");
        Class<?> activity = Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(activity.asSubclass(Activity.class), launch).setup();
    }

    /** The React context that the started app runs. */
    public static ReactContext context() {
        return ((o) RuntimeEnvironment.getApplication()).a().i().getCurrentReactContext();
    }

    /** What a module method resolves; a rejection fails. */
    public static Object resolve(Consumer<Promise> call) {
        Object[] value = new Object[1];
        call.accept(new Promise() {
            public void resolve(Object result) {
                value[0] = result;
            }

            public void reject(String message) {
                throw new AssertionError(message);
            }
        });
        return value[0];
    }

    @Test
    public void startsFromTheLauncherIntent() throws Exception {
        Activity activity = start().get();
        ReactContext context = context();
        x rootView = (x) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName() + ", "
                + activity.getClass().getName() + (activity.isResumed() ? " resumed" : " not resumed")
                + ", root view " + rootView.getClass().getName() + " running " + rootView.getJSModuleName()
                + ", bundle " + context.getJSBundleFile());

        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(activity instanceof MainActivity && activity.isResumed());
        assertSame(activity, context.getCurrentActivity());
        assertTrue(rootView instanceof a_2);
        assertEquals("WATCHED", rootView.getJSModuleName());
        Class<?>[] modules = {ApkInstallerModule.class, HotUpdateModule.class, EncryptRequestModule.class,
                AppLauncherModule.class, KeepAwakeModule.class, KeyEventModule.class};
        String[] names = {"ApkInstaller", "HotUpdate", "EncryptRequest", "AppLauncher", "KeepAwake",
                "KeyEventModule"};
        for (int i = 0; i < modules.length; i++) {
            NativeModule module = context.getNativeModule(modules[i].asSubclass(NativeModule.class));
            System.out.println("Module " + module.getName());
            assertEquals(names[i], module.getName());
        }
        assertEquals(BINARY_ID, context.getNativeModule(HotUpdateModule.class).getBinaryId());
        assertNull(context.getJSBundleFile());
    }
}
