/*
 * Asks the system package installer to open an APK and serves that file through this module's own
 * content provider. install turns the file path into a content Uri under AUTHORITY. The installer
 * then reads the Uri back through Provider.openFile, which turns the Uri path into a File again.
 * Both sides use APK_TYPE. The Uri resolves to Provider only if AUTHORITY matches the authority
 * the provider is registered under.
 */
package com.prirodor.play;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileNotFoundException;

public class ApkInstallerModule extends ReactContextBaseJavaModule {
    /**
     * Authority of every Uri that install builds; the content resolver sends such Uris to the
     * provider registered under it.
     */
    static final String AUTHORITY = "com.prirodor.play.apkinstaller";
    static final String APK_TYPE = "application/vnd.android.package-archive";
    private final ReactApplicationContext reactContext;

    public ApkInstallerModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        // JS reaches this module under this name; the app test expects "ApkInstaller".
        return "ApkInstaller";
    }

    /**
     * Hands the APK to the installer on a content Uri of {@link Provider}, as targetSdk 28 forbids
     * file:// Uris; resolves false when no file is at the path.
     */
    @ReactMethod
    public void install(String path, Promise promise) {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory, so both resolve false
        // without starting anything.
        if (!file.isFile()) {
            promise.resolve(false);
            return;
        }
        Uri uri = new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_TYPE);
        // NEW_TASK is needed because the start comes from an application context, not an activity;
        // GRANT_READ lets the installer open the Uri.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        reactContext.startActivity(intent);
        // Resolves as soon as the intent is sent; the result of the install itself is never
        // reported back.
        promise.resolve(true);
    }

    /** Opens the file that a Uri's path names, read-only. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // No setup is needed, because each request opens its file anew.
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every mode is opened read-only; a missing file makes open throw
            // FileNotFoundException to the caller.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Gives the same type for any Uri, matching the type install sets on the intent.
            return APK_TYPE;
        }

        /**
         * Only file access is served: query and insert give null, and delete and update give 0,
         * for any Uri.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
