/*
 * Loads the native library once per class loader and exposes its single native method. Every
 * instance shares the static loaded flag, so only the first construction that succeeds calls
 * System.loadLibrary.
 */
package com.zenvetia.worldcard.team.Utils;

/**
 * JNI wrapper of the native address converter, which turns the parts of an address into one
 * map-friendly address line. The native library is "WorldcardAddress" (libWorldcardAddress.so on
 * java.library.path); on this machine it is the replacement built from
 * stubs/native/WorldcardAddress.c. Creating an instance loads it; failing to load throws
 * IllegalStateException.
 */
public class WorldcardAddressJNI {

    private static final String LIBRARY_NAME = "WorldcardAddress";

    /**
     * Set only after a load succeeds, and read and written only under the class lock in
     * loadLibrary.
     */
    private static boolean loaded;

    public WorldcardAddressJNI() {
        loadLibrary();
    }

    /** One address line from street, city, state, zip and country (any may be null). */
    public native String GetGoogleAddress(String street, String city, String state, String zip, String countryName);

    /**
     * Synchronized so that two threads constructing at once do not both load. After a failure
     * loaded stays false, so the next construction tries again and throws again while the library
     * is still missing.
     */
    private static synchronized void loadLibrary() {
        if (loaded) {
            return;
        }
        try {
            System.loadLibrary(LIBRARY_NAME);
            loaded = true;
        } catch (UnsatisfiedLinkError ex) {
            // The UnsatisfiedLinkError is kept as the cause, so its message and stack remain
            // visible.
            throw new IllegalStateException("Native library " + LIBRARY_NAME + " cannot be loaded: " + ex.getMessage(), ex);
        }
    }
}
