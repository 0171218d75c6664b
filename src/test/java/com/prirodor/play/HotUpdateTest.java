package com.prirodor.play;

import static com.prirodor.play.StartTest.BINARY_ID;
import static com.prirodor.play.StartTest.resolve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    private Application app;
    private HotUpdateModule hotUpdate;
    private String newBundle;
    private String currentBundle;

    @Before
    public void startApp() throws Exception {
        StartTest.start();
        app = RuntimeEnvironment.getApplication();
        hotUpdate = StartTest.context().getNativeModule(HotUpdateModule.class);
        newBundle = app.getFilesDir() + "/hotupdate/new/index.android.bundle";
        currentBundle = app.getFilesDir() + "/hotupdate/current/index.android.bundle";
    }

    /** A zip with a deflated index.android.bundle (unless left out) and a stored file in a folder. */
    private String zip(boolean withIndex) throws IOException {
        File file = File.createTempFile("bundle", ".zip", app.getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            if (withIndex) {
                zip.putNextEntry(new ZipEntry("index.android.bundle"));
                zip.write("bundle ".repeat(100).getBytes());
            }
            zip.putNextEntry(new ZipEntry("assets/"));
            ZipEntry logo = new ZipEntry("assets/logo.png");
            CRC32 crc = new CRC32();
            crc.update("logo".getBytes());
            logo.setMethod(ZipEntry.STORED);
            logo.setSize(4);
            logo.setCrc(crc.getValue());
            zip.putNextEntry(logo);
            zip.write("logo".getBytes());
        }
        return file.getPath();
    }

    private String prepare(String zip) {
        return (String) resolve(promise -> hotUpdate.prepareNewBundle(zip, promise));
    }

    private String status() {
        return (String) resolve(promise -> hotUpdate.getNewBundleStatus(promise));
    }

    private String mark(boolean good) {
        return (String) resolve(promise -> hotUpdate.markNewBundle(good, promise));
    }

    /** Reloads as JS does and answers the bundle that the new context runs. */
    private String reload() {
        resolve(promise -> hotUpdate.reload(promise));
        shadowOf(Looper.getMainLooper()).idle();
        return StartTest.context().getJSBundleFile();
    }

    /** What the next start of the app would run. */
    private String nextStart() {
        return MainPackage.setupBundle(app, BINARY_ID, 2);
    }

    @Test
    public void preparedBundleRunsOnReloadAndIsKeptOrDroppedAsMarked() throws Exception {
        assertEquals("none", status());
        assertTrue(prepare(zip(true)).startsWith("info: "));
        assertEquals("prepared", status());
        assertEquals(newBundle, reload());
        assertEquals("trying", status());
        assertEquals("bundle ".repeat(100), new String(Files.readAllBytes(new File(newBundle).toPath())));
        assertEquals("logo", new String(Files.readAllBytes(new File(app.getFilesDir(),
                "hotupdate/new/assets/logo.png").toPath())));
        assertTrue(mark(true).startsWith("info: "));
        assertEquals(currentBundle, nextStart());

        prepare(zip(true));
        assertEquals(newBundle, reload());
        assertTrue(mark(false).startsWith("info: "));
        assertEquals(currentBundle, reload());
        assertEquals("none", status());
    }

    @Test
    public void unmarkedBundleIsDroppedAfterMaxRetiresAndAnotherBinaryDropsAll() throws Exception {
        prepare(zip(true));
        reload();
        mark(true);
        prepare(zip(true));
        assertEquals(newBundle, reload());
        assertEquals(newBundle, nextStart());
        assertEquals(currentBundle, nextStart());
        assertEquals("none", status());
        assertTrue(ShadowLog.getLogsForTag(HotUpdateModule.TAG).stream()
                .anyMatch(log -> log.type == Log.WARN && log.msg.contains("warning: ")));

        String otherId = BINARY_ID.replace('0', 'f');
        assertNull(MainPackage.setupBundle(app, otherId, 2));
        assertEquals(otherId, hotUpdate.getBinaryId());
        assertFalse(new File(currentBundle).exists());
    }

    @Test
    public void badZipsLeaveNoPreparedBundle() throws Exception {
        File notZip = new File(app.getCacheDir(), "bundle.zip");
        Files.write(notZip.toPath(), "not a zip".getBytes());
        assertTrue(prepare(notZip.getPath()).startsWith("error: "));
        assertTrue(prepare(zip(false)).startsWith("error: "));
        assertEquals("none", status());
        assertFalse(new File(app.getFilesDir(), "hotupdate/prepared").exists());
        assertTrue(mark(true).startsWith("warning: "));
    }
}
