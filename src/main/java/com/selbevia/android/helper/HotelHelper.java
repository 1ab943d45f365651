package com.selbevia.android.helper;

import android.content.Context;

import com.selbevia.android.business.account.PersonModel;

/**
 * Hotel policy texts.
 */
public class HotelHelper {

    /**
     * The hotel rules of the person's travel policy in words, null when the person carries none.
     * PersonModel holds no hotel rules yet (only the flight ones), so there is never a text.
     */
    public static String getHotelPolicyDesc(Context context, PersonModel person) {
        return null;
    }
}
