/*
 * Loads the native EasyEncoder library once per class and exposes its two encode functions. Every
 * constructor call triggers the load, and the static variant links only after at least one
 * instance has been created.
 */
package com.zenvetia.worldcard.team.Utils;

/**
 * JNI wrapper of the native encoder for registration requests sent to the licence server. The
 * native library is "EasyEncoder" (libEasyEncoder.so on java.library.path); on this machine it is
 * the replacement built from stubs/native/EasyEncoder.c. Creating an instance loads it; failing to
 * load throws IllegalStateException.
 */
public class EasyEncoderJNI {

    private static final String LIBRARY_NAME = "EasyEncoder";

    /**
     * Set only after a successful load and read under the class lock, so a failed load is not
     * remembered and the next constructor tries again.
     */
    private static boolean loaded;

    public EasyEncoderJNI() {
        loadLibrary();
    }

    /**
     * Encodes len bytes of in into out (which needs room for 2 * len bytes). Returns the number of
     * bytes written, or a negative number when the arguments do not fit.
     */
    public native int UrlEasyEncodeEx_Bin(byte[] in, int len, byte[] out);

    /** The Windows-server variant, same contract as UrlEasyEncodeEx_Bin. */
    public static native int UrlEasyEncodeEx_Bin_win(byte[] in, int len, byte[] out);

    private static synchronized void loadLibrary() {
        if (loaded) {
            return;
        }
        try {
            System.loadLibrary(LIBRARY_NAME);
            loaded = true;
        } catch (UnsatisfiedLinkError ex) {
            throw new IllegalStateException("Native library " + LIBRARY_NAME + " cannot be loaded: " + ex.getMessage(), ex);
        }
    }
}
