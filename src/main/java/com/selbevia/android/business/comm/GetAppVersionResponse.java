/*
 * Version information: a numeric code, a display name, update notes and an APK download URL;
 * clearData sets the code to zero and the strings to null.
 */
package com.selbevia.android.business.comm;

import com.selbevia.android.http.ResponseData;

public class GetAppVersionResponse extends ResponseData {
    public int versionCode;
    public String versionName;
    public String updateNotes;
    public String apkUrl;

    @Override
    public void clearData() {
        versionCode = 0;
        versionName = null;
        updateNotes = null;
        apkUrl = null;
    }
}
