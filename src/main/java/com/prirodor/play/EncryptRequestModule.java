/*
 * Builds a text block describing the device, the OS build, this app's installer and its signing
 * certificates, then passes it with a caller-supplied string to NativeWrapper.encryptRequest and
 * resolves the promise with the native result. Every entry is a "name=value" line made by add, so
 * the payload is a newline-separated key/value list. getMetadata builds the device part on first
 * use and keeps it in the metadata field, so later encrypt calls reuse it and only the "data" line
 * changes. getSigs turns each signing certificate into one hex SHA-1 line.
 */
package com.prirodor.play;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.security.MessageDigest;

public class EncryptRequestModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    /**
     * Null until the first getMetadata call. After that it holds the full cached text, which is
     * never rebuilt for this module instance.
     */
    private String metadata = null;

    public EncryptRequestModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "EncryptRequest";
    }

    /**
     * Replaces each newline in the value with a backslash and the letter n, so every entry stays
     * on one line. For example, add("k", "a\nb") yields k=a, backslash, n, b, then one real
     * newline. A null value throws NullPointerException at replace.
     */
    private String add(String name, String value) {
        return name + "=" + value.replace("\n", "\\n") + "\n";
    }

    final private static char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. Masking with 0xFF keeps
     * negative bytes from sign-extending: byte -1 becomes v = 255 and gives "ff", and byte 10
     * gives "0a". The output is twice the input length, and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    private String getMetadata() {
        // It is set to "" first so that the += appends below have a base string.
        if (metadata == null) {
            metadata = "";
            String supportedAbis = "";
            metadata += add("os", "andoird");
            metadata += add("java.VERSION.BASE_OS", Build.VERSION.BASE_OS);
            metadata += add("java.VERSION.CODENAME", Build.VERSION.CODENAME);
            metadata += add("java.VERSION.INCREMENTAL", Build.VERSION.INCREMENTAL);
            metadata += add("java.VERSION.RELEASE", Build.VERSION.RELEASE);
            metadata += add("java.VERSION.SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
            metadata += add("java.VERSION.SECURITY_PATCH", Build.VERSION.SECURITY_PATCH);

            metadata += add("java.BRAND", Build.BRAND);
            metadata += add("java.BOOTLOADER", Build.BOOTLOADER);
            metadata += add("java.DEVICE", Build.DEVICE);
            metadata += add("java.FINGERPRINT", Build.FINGERPRINT);
            metadata += add("java.HARDWARE", Build.HARDWARE);
            metadata += add("java.HOST", Build.HOST);
            metadata += add("java.ID", Build.ID);
            metadata += add("java.MANUFACTURER", Build.MANUFACTURER);
            metadata += add("java.MODEL", Build.MODEL);
            metadata += add("java.PRODUCT", Build.PRODUCT);
            try {
                // SUPPORTED_ABIS is read from Lollipop on. Older releases report the CPU_ABI and
                // CPU_ABI2 pair instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Joins the ABIs with commas and puts none before the first, so arm64-v8a and
                    // armeabi-v7a give "arm64-v8a,armeabi-v7a".
                    for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
                        if (!supportedAbis.isEmpty()) {
                            supportedAbis += ",";
                        }
                        supportedAbis += Build.SUPPORTED_ABIS[i];
                    }
                    metadata += add("java.SUPPORTED_ABIS", supportedAbis);
                } else {
                    metadata += add("java.CPU_ABI", Build.CPU_ABI);
                    metadata += add("java.CPU_ABI2", Build.CPU_ABI2);
                }
            } catch (Throwable e) {
                // A failure here becomes an error line rather than aborting, so the remaining
                // fields are still collected.
                metadata += add("java.API.ERROR", "error:" + e.toString());
            }
            metadata += add("java.TAGS", Build.TAGS);
            metadata += add("java.TYPE", Build.TYPE);
            metadata += add("java.USER", Build.USER);
            PackageManager pm = reactContext.getPackageManager();
            try {
                String installSource = pm.getInstallerPackageName(reactContext.getPackageName());
                // A null installer is written as the text "null", because add cannot take null.
                metadata += add("java.INSTALL_SOURCE", installSource == null ? "null" : installSource);
            } catch (Throwable e) {
                metadata += add("java.INSTALL_SOURCE", "error:" + e.toString());
            }
            try {
                // From Android P, signingInfo supplies both the current signers and the
                // certificate history. Earlier releases use the signatures array.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    @SuppressLint("PackageManagerGetSignatures") PackageInfo packageInfo = pm.getPackageInfo(reactContext.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                    metadata += getSigs("java.SIG.CURRENT", packageInfo.signingInfo.getApkContentsSigners());
                    metadata += getSigs("java.SIG.HISTORY", packageInfo.signingInfo.getSigningCertificateHistory());
                } else {
                    @SuppressLint("PackageManagerGetSignatures") PackageInfo packageInfo = pm.getPackageInfo(reactContext.getPackageName(), PackageManager.GET_SIGNATURES);
                    metadata += getSigs("java.SIG.LEGACY", packageInfo.signatures);
                }
            } catch (Exception e) {
                // Catches exceptions from either branch. Lines that getSigs already appended
                // before the failure stay in the text.
                metadata += add("java.SIG.ERROR", e.toString());
            }
        }
        return metadata;
    }

    /**
     * Hashes each certificate's bytes with SHA-1 and adds one line keyed by the name plus its
     * index, such as java.SIG.CURRENT0 and java.SIG.CURRENT1. A failing certificate adds a name[i]
     * error line instead, and the loop continues with the rest.
     */
    private String getSigs(String name, Signature[] sigs) {
        String metadata = "";
        for (int i = 0; i < sigs.length; i++) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(sigs[i].toByteArray());
                byte[] sha1 = md.digest();
                String sigStr = bytesToHex(sha1);
                metadata += add(name + i, sigStr);
            } catch (Exception e) {
                metadata += add(name + "[" + i + "]", "error:" + e.toString());
            }
        }
        return metadata;
    }

    /**
     * The data string goes through add, so its newlines are escaped and cannot break the line
     * format.
     */
    @ReactMethod
    public void encrypt(String data, Promise promise) {
        // The cached metadata lines go first, then the "data" line.
        promise.resolve(NativeWrapper.encryptRequest(
                getMetadata() + add("data", data)));
    }
}
