package com.selbevia.android.storage;

import com.selbevia.android.business.account.PersonModel;

import java.util.ArrayList;

/**
 * Holds the travellers of the order in progress and the executor, whose travel policy a business
 * order follows.
 */
public class GuestKeeper {
    private static GuestKeeper sInstance;

    public ArrayList<PersonModel> guests = new ArrayList<PersonModel>();
    public PersonModel executor;
    public boolean isLegal;

    public static synchronized GuestKeeper getInstance() {
        if (sInstance == null) {
            sInstance = new GuestKeeper();
        }
        return sInstance;
    }

    /**
     * Empties the travellers of the order in progress, keeping the list itself, and drops the
     * executor.
     */
    public void clear() {
        guests.clear();
        executor = null;
    }

    public void destroy() {
        sInstance = null;
    }
}
