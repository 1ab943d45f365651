package com.selbevia.android.storage;

import com.selbevia.android.business.account.PersonModel;

import java.util.ArrayList;

/**
 * Holds the travellers of the order in progress.
 */
public class GuestKeeper {
    private static GuestKeeper sInstance;

    public ArrayList<PersonModel> guests = new ArrayList<PersonModel>();

    public static synchronized GuestKeeper getInstance() {
        if (sInstance == null) {
            sInstance = new GuestKeeper();
        }
        return sInstance;
    }

    /**
     * Empties the travellers of the order in progress, keeping the list itself.
     */
    public void clear() {
        guests.clear();
    }

    public void destroy() {
        sInstance = null;
    }
}
