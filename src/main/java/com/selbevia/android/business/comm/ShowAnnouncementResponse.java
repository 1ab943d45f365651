/*
 * Response listing AnnouncementContext entries in corpAnns; clearData sets that list to null.
 */
package com.selbevia.android.business.comm;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class ShowAnnouncementResponse extends ResponseData {
    public ArrayList<AnnouncementContext> corpAnns;

    @Override
    public void clearData() {
        corpAnns = null;
    }
}
