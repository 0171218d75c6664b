/*
 * Boots the app through its launcher activity, then drives each native module through the methods
 * JS would call. start creates the activity named by the launch intent, and that creates the React
 * context. context() looks the context up through the application's host, so it works only after
 * start. resolve turns a Promise callback into a return value, and map and array build bridge
 * arguments. The hot-update tests share the files directory and compare paths with what
 * MainPackage.setupBundle picks for the next start.
 */
package com.prirodor.play;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.uimanager.UIManagerModule;
import com.github.kevinejohn.keyevent.KeyEventModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.swmansion.reanimated.transitions.TransitionUtils;
import com.swmansion.reanimated.transitions.ViewTransitionsUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Each test starts the app from its launcher intent; run alone, the first prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
  /**
   * Hex key that HotUpdateModule reports as the binary id; the encrypt test parses it into the
   * 32-byte ChaCha20 key.
   */
  static final String BINARY_ID = "043e9a13b557e26603156d649a03b10e8a8e8b03e5710b991acd2f68d1911a94";
  ActivityController<? extends Activity> controller;
  Application app;
  /**
   * The app's files directory, under which the hotupdate folders the tests inspect are created.
   */
  String files;

  @Before
  public void start() throws Exception {
    // The launcher intent picks the activity, so the test follows whatever the manifest declares
    // as the entry point.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.prirodor.play");
    Class<?> activity = Class.forName(launch.getComponent().getClassName());
    // setup runs create, start and resume, which builds the root view and the React context.
    controller = Robolectric.buildActivity(activity.asSubclass(Activity.class), launch).setup();
    app = controller.get().getApplication();
    files = app.getFilesDir().getPath();
  }

  ReactContext context() {
    // The current context changes after a hot-update reload, so each call looks it up again
    // instead of caching it.
    return ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
  }

  static Object resolve(Consumer<Promise> call) {
    // Holds the resolved value; it stays null unless the call resolves before returning.
    Object[] value = new Object[1];
    call.accept(new Promise() {
      public void resolve(Object result) {
        value[0] = result;
      }

      public void reject(String message) {
        // A rejection fails the test at once with the module's message.
        throw new AssertionError(message);
      }
    });
    return value[0];
  }

  static WritableNativeMap map(Object... keysAndValues) {
    WritableNativeMap map = new WritableNativeMap();
    // Arguments alternate key and value; an odd count reads past the end of the array and throws.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  static WritableNativeArray array(Object... values) {
    WritableNativeArray array = new WritableNativeArray();
    array.addAll(Arrays.asList(values));
    return array;
  }

  @Test
  public void startsWithTheRootViewAndAllModules() {
    Activity activity = controller.get();
    // The root view is the first child of the content frame, where setContentView placed it.
    ReactRootView rootView = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    String modules = "";
    for (Class<?> module : new Class<?>[] {ApkInstallerModule.class, HotUpdateModule.class,
        EncryptRequestModule.class, AppLauncherModule.class, KeepAwakeModule.class, KeyEventModule.class}) {
      // Names are collected in this fixed order, so the assertion below checks both lookup by
      // class and each getName.
      modules += " " + context().getNativeModule(module.asSubclass(NativeModule.class)).getName();
    }
    System.out.println("Started " + app + ", " + activity + (activity.isResumed() ? " resumed" : "")
        + ", " + rootView + " running " + rootView.getJSModuleName() + ", modules" + modules
        + ", bundle " + context().getJSBundleFile());
    assertTrue(app instanceof MainApplication && activity instanceof MainActivity && activity.isResumed());
    assertTrue(rootView instanceof RNGestureHandlerEnabledRootView);
    assertEquals("WATCHED", rootView.getJSModuleName());
    assertEquals(" ApkInstaller HotUpdate EncryptRequest AppLauncher KeepAwake KeyEventModule", modules);
    assertEquals(BINARY_ID, context().getNativeModule(HotUpdateModule.class).getBinaryId());
    // A null bundle file means the context runs the bundle packed in the app, because no hot
    // update exists yet.
    assertNull(context().getJSBundleFile());
  }

  @Test
  public void listedKeysGoToJs() {
    // KEYCODE_A is not one of the keys passed to JS, so no call is recorded.
    controller.get().onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
    assertEquals(0, context().getJSCalls().size());
    int key = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    controller.get().onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    // Each JS call is recorded as its argument array: the event name first, then the payload map.
    Object[] call = context().getJSCalls().get(0);
    assertEquals("onKeyDown", call[0]);
    assertEquals(key, ((ReadableMap) call[1]).getInt("keyCode"));
    assertEquals(KeyEvent.ACTION_DOWN, ((ReadableMap) call[1]).getInt("action"));
  }

  @Test
  public void appLauncherListsFindsAndStartsApps() {
    PackageInfo tv = new PackageInfo();
    tv.packageName = "com.example.tv";
    tv.applicationInfo = new ApplicationInfo();
    // Icon resource id 7 is expected back as an android.resource Uri built from the package name
    // and that id.
    tv.applicationInfo.icon = 7;
    tv.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
    tv.applicationInfo.nonLocalizedLabel = "TV";
    shadowOf(app.getPackageManager()).installPackage(tv);
    AppLauncherModule launcher = context().getNativeModule(AppLauncherModule.class);
    for (Object app : (WritableNativeArray) resolve(launcher::listApps)) {
      WritableNativeMap map = (WritableNativeMap) app;
      if (map.get("packageName").equals(tv.packageName)) {
        assertEquals(map("name", "TV", "packageName", tv.packageName, "icon", "android.resource://com.example.tv/7",
            "isSystemPackage", true), map);
      } else {
        // Every other listed package is expected to have no icon key and isSystemPackage false.
        assertEquals(Arrays.asList(false, false), Arrays.asList(map.containsKey("icon"), map.get("isSystemPackage")));
      }
    }
    assertEquals(true, resolve(p -> launcher.isAnyAppInstalled(array("com.missing", tv.packageName), p)));
    assertEquals(false, resolve(p -> launcher.isAnyAppInstalled(array("com.missing"), p)));
    // An empty list resolves false rather than rejecting.
    assertEquals(false, resolve(p -> launcher.isAnyAppInstalled(array(), p)));

    // The added package declares no activities, so startApp resolves false and starts nothing.
    assertEquals(false, resolve(p -> launcher.startApp(tv.packageName, p)));
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals(true, resolve(p -> launcher.startApp("com.prirodor.play", p)));
    assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void encryptSendsMetadataAndDataUnderTheBinaryIdKey() throws Exception {
    EncryptRequestModule module = context().getNativeModule(EncryptRequestModule.class);
    String sealed = (String) resolve(p -> module.encrypt("a\nb", p));
    // Two encryptions of the same text differ, so the nonce in the first 12 bytes changes with
    // each call.
    assertNotEquals(sealed, resolve(p -> module.encrypt("a\nb", p)));
    byte[] bytes = Base64.getDecoder().decode(sealed);
    Cipher cipher = Cipher.getInstance("ChaCha20");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(BINARY_ID), "ChaCha20"),
        new ChaCha20ParameterSpec(Arrays.copyOf(bytes, 12), 1));
    String text = new String(cipher.doFinal(bytes, 12, bytes.length - 12));
    // The plaintext is key=value lines; the newline inside the data is escaped as backslash-n so
    // the data stays on one line.
    assertTrue(text, text.matches("os=andoird\njava.VERSION.BASE_OS=(.*\n)*java.VERSION.SDK_INT=35\n(.*\n)*"
        + "java.SUPPORTED_ABIS=.*\n(.*\n)*java.INSTALL_SOURCE=.*\njava.SIG.*\ndata=a\\\\nb\n"));
  }

  String zip(boolean withIndex) throws Exception {
    File file = File.createTempFile("bundle", ".zip");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
      if (withIndex) {
        zip.putNextEntry(new ZipEntry("index.android.bundle"));
        // 700 bytes of bundle text, which the reload test reads back whole.
        zip.write("bundle ".repeat(100).getBytes());
      }
      // A directory entry, so extraction has to cope with entries that hold no data.
      zip.putNextEntry(new ZipEntry("assets/"));
      ZipEntry stored = new ZipEntry("assets/logo.png");
      CRC32 crc = new CRC32();
      crc.update("logo".getBytes());
      // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream throws;
      // this entry exercises extraction of uncompressed data.
      stored.setMethod(ZipEntry.STORED);
      stored.setSize(4);
      stored.setCrc(crc.getValue());
      zip.putNextEntry(stored);
      zip.write("logo".getBytes());
    }
    return file.getPath();
  }

  /** "reload" answers the bundle that the new context runs. */
  String hotUpdate(String call, String zip) {
    HotUpdateModule hotUpdate = context().getNativeModule(HotUpdateModule.class);
    // Any call other than prepare, status or reload marks the new bundle: "good" marks it good,
    // and anything else marks it bad.
    switch (call) {
      case "prepare":
        return (String) resolve(p -> hotUpdate.prepareNewBundle(zip, p));
      case "status":
        return (String) resolve(hotUpdate::getNewBundleStatus);
      case "reload":
        resolve(hotUpdate::reload);
        // Idling the main looper runs any work reload queued on the main thread, so the context
        // read next is the recreated one.
        shadowOf(Looper.getMainLooper()).idle();
        return context().getJSBundleFile();
      default:
        return (String) resolve(p -> hotUpdate.markNewBundle(call.equals("good"), p));
    }
  }

  String nextStart() {
    // Returns the bundle path the next start would run for this binary id, or null for the bundle
    // packed in the app.
    return MainPackage.setupBundle(app, BINARY_ID, 2);
  }

  @Test
  public void preparedBundleRunsOnReloadAndIsKeptOrDroppedAsMarked() throws Exception {
    String newBundle = files + "/hotupdate/new/index.android.bundle";
    assertEquals("none", hotUpdate("status", null));
    assertTrue(hotUpdate("prepare", zip(true)).startsWith("info: "));
    assertEquals("prepared", hotUpdate("status", null));
    // After reload, the context runs the bundle from hotupdate/new, and the status moves from
    // prepared to trying.
    assertEquals(newBundle, hotUpdate("reload", null));
    assertEquals("trying", hotUpdate("status", null));
    assertEquals("bundle ".repeat(100) + "logo", Files.readString(new File(newBundle).toPath())
        + Files.readString(new File(files, "hotupdate/new/assets/logo.png").toPath()));
    assertTrue(hotUpdate("good", null).startsWith("info: "));
    // Marking the bundle good makes hotupdate/current the path that the next start returns.
    assertEquals(files + "/hotupdate/current/index.android.bundle", nextStart());

    hotUpdate("prepare", zip(true));
    assertEquals(newBundle, hotUpdate("reload", null));
    assertTrue(hotUpdate("bad", null).startsWith("info: "));
    // A bad mark falls back to the last good bundle, not to the packed one.
    assertEquals(files + "/hotupdate/current/index.android.bundle", hotUpdate("reload", null));
  }

  @Test
  public void unmarkedBundleIsDroppedAfterMaxRetiresAndAnotherBinaryDropsAll() throws Exception {
    hotUpdate("prepare", zip(true));
    // The first start after an unmarked reload still returns that bundle; the next start returns
    // null and logs a warning.
    assertEquals(hotUpdate("reload", null), nextStart());
    assertNull(nextStart());
    assertTrue(ShadowLog.getLogsForTag(HotUpdateModule.TAG).stream()
        .anyMatch(log -> log.type == Log.WARN && log.msg.contains("warning: ")));
    hotUpdate("prepare", zip(true));
    hotUpdate("reload", null);
    hotUpdate("good", null);
    // Replacing every 0 gives a different binary id of the same length.
    String otherId = BINARY_ID.replace('0', 'f');
    // A different binary id drops even a bundle marked good, and the module then reports the new
    // id.
    assertNull(MainPackage.setupBundle(app, otherId, 2));
    assertEquals(otherId, context().getNativeModule(HotUpdateModule.class).getBinaryId());
  }

  @Test
  public void badZipsLeaveNoPreparedBundle() throws Exception {
    File notZip = File.createTempFile("bundle", ".zip");
    Files.writeString(notZip.toPath(), "not a zip");
    // Neither a file that is not a zip nor a zip without index.android.bundle can be prepared.
    assertTrue(hotUpdate("prepare", notZip.getPath()).startsWith("error: "));
    assertTrue(hotUpdate("prepare", zip(false)).startsWith("error: "));
    assertEquals("none", hotUpdate("status", null));
    // A failed prepare leaves no hotupdate/prepared folder behind.
    assertFalse(new File(files, "hotupdate/prepared").exists());
    // Marking when nothing is waiting to be marked answers a warning rather than an error.
    assertTrue(hotUpdate("good", null).startsWith("warning: "));
  }

  @Test
  public void keepAwakeSetsAndClearsTheScreenOnFlag() {
    KeepAwakeModule keepAwake = context().getNativeModule(KeepAwakeModule.class);
    WindowManager.LayoutParams window = controller.get().getWindow().getAttributes();
    keepAwake.activate();
    assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    keepAwake.deactivate();
    assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Once the activity is destroyed, the last activate only has to return without throwing.
    controller.pause().stop().destroy();
    keepAwake.activate();
  }

  @Test
  public void apkInstallerHandsAnExistingApkToTheInstaller() throws Exception {
    ApkInstallerModule installer = context().getNativeModule(ApkInstallerModule.class);
    File apk = File.createTempFile("update", ".apk");
    Files.writeString(apk.toPath(), "PK");
    // A missing path resolves false and starts no activity.
    assertEquals(false, resolve(p -> installer.install(apk + ".missing", p)));
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals(true, resolve(p -> installer.install(apk.getPath(), p)));
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("application/vnd.android.package-archive", intent.getType());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
    // Reading the intent's Uri through the content resolver checks that the provider maps it back
    // to the same file.
    try (InputStream in = app.getContentResolver().openInputStream(intent.getData())) {
      assertEquals("PK", new String(in.readAllBytes()));
    }
  }

  @Test
  public void viewTransitionsBeginOnTheTaggedViewGroupWhenTheBatchEnds() {
    ViewGroup root = controller.get().findViewById(android.R.id.content);
    UIManagerModule uiManager = new UIManagerModule();
    ViewTransitionsUpdater updater = new ViewTransitionsUpdater(uiManager);
    ReadableMap params = map("transitions", array(map("type", "change")));
    // The first root is a plain View, not a ViewGroup, and -1 is not a registered tag; neither
    // call may throw.
    updater.animateNextTransition(uiManager.addRootView(new View(app)), params);
    updater.animateNextTransition(-1, params);
    updater.animateNextTransition(uiManager.addRootView(root), params);
    // TransitionManager keeps the scene roots that have a pending delayed transition in this
    // private static list.
    List<ViewGroup> pending = ReflectionHelpers.getStaticField(TransitionManager.class, "sPendingTransitions");
    assertFalse(pending.contains(root));
    // Transitions begin only when the batch completes, not when animateNextTransition is called.
    uiManager.onBatchComplete();
    assertTrue(pending.contains(root));
  }

  @Test
  public void transitionsAreBuiltFromTheirConfig() {
    // Durations are given as doubles, the way JS numbers arrive, and read back as longs.
    TransitionSet group = (TransitionSet) TransitionUtils.inflate(map("type", "group", "sequence", true, "transitions",
        array(map("type", "in", "durationMs", 200.0), map("type", "out", "delayMs", 50.0))));
    Fade in = (Fade) group.getTransitionAt(0);
    Fade out = (Fade) group.getTransitionAt(1);
    assertEquals(Arrays.asList(TransitionSet.ORDERING_SEQUENTIAL, Fade.IN, 200L, Fade.OUT, 50L),
        Arrays.asList(group.getOrdering(), in.getMode(), in.getDuration(), out.getMode(), out.getStartDelay()));
    // Without "sequence" the group runs its children together, and an empty transitions array
    // gives an empty set.
    assertEquals(TransitionSet.ORDERING_TOGETHER,
        ((TransitionSet) TransitionUtils.inflate(map("type", "group", "transitions", array()))).getOrdering());
  }
}
