package com.selbevia.android.storage;

/**
 * Holds the travellers of the order in progress.
 */
public class GuestKeeper {
    private static GuestKeeper sInstance;

    public static synchronized GuestKeeper getInstance() {
        if (sInstance == null) {
            sInstance = new GuestKeeper();
        }
        return sInstance;
    }

    public void destroy() {
        sInstance = null;
    }
}
