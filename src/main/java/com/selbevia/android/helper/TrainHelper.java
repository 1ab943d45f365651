package com.selbevia.android.helper;

import android.content.Context;

import com.selbevia.android.business.account.PersonModel;

/**
 * Train policy texts.
 */
public class TrainHelper {

    /**
     * The train rules of the person's travel policy in words, null when the person carries none.
     * PersonModel holds no train rules yet (only the flight ones), so there is never a text.
     */
    public static String getTrainPolicy(Context context, PersonModel person) {
        return null;
    }
}
