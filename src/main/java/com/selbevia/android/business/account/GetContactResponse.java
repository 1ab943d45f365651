/*
 * Response carrying a list of ContactModel entries; clearData resets that list to null.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class GetContactResponse extends ResponseData {
    public ArrayList<ContactModel> results;

    @Override
    public void clearData() {
        results = null;
    }
}
