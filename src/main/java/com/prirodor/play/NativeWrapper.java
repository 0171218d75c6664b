/*
 * Declares the JNI entry points used by EncryptRequestModule and HotUpdateModule. The static
 * initializer loads the "native-lib" shared library the first time the class is used, so every
 * call depends on that library loading.
 */
package com.prirodor.play;

public class NativeWrapper {

    public static native String encryptRequest(String str);

    public static native void setRootDir(String rootDir);

    public static native void setBinaryId(String binaryId);

    public static native void setMaxRetires(int maxRetires);

    public static native String setup();

    public static native String getBinaryId();

    public static native String getBundleFile();

    public static native String getNewBundleStatus();

    public static native String markNewBundle(boolean markAsGood);

    public static native String prepareNewBundle(String zipLocation);

    static {
        System.loadLibrary("native-lib");
    }

}
