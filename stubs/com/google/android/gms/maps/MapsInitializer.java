/*
 * Stand-in for Google Maps' MapsInitializer (play-services-maps is not served): the stand-in map
 * needs no services or downloaded code, so initializing always succeeds.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private static boolean initialized;

    private MapsInitializer() {
    }

    /** Returns 0, the "success" result code of the real call. */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        initialized = true;
        return 0;
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }
}
