/*
 * One page of PersonModel entries plus the total page count; clearData sets the list to null and
 * totalPages to 0.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class GetCorpStuffResponse extends ResponseData {
    public ArrayList<PersonModel> stuffs;
    public int totalPages;

    @Override
    public void clearData() {
        stuffs = null;
        totalPages = 0;
    }
}
