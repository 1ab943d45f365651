/*
 * Listens for the system download-complete broadcast for one download id. When that download
 * succeeded, it opens the local file with the package installer. The id must be set with
 * setDownloadId before the broadcast arrives, and broadcasts for any other download are ignored.
 */
package com.selbevia.android;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.selbevia.android.utils.LogUtils;

import java.io.File;

public class DownLoadCompleteReceiver extends BroadcastReceiver {

    /**
     * Stays 0 until setDownloadId is called.
     */
    public long downloadId;

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //判断这个广播的使用
        long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // A broadcast without the id extra gives -1, which matches only when downloadId is -1.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) && myDwonloadID == downloadId) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(myDwonloadID);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = dm.query(query);
            // a cancelled download leaves no row behind
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int stateCode = c.getInt(columnIndex);
                LogUtils.e("--stateCode--", ""+stateCode);
                // Downloads that are failed, paused or pending are logged but not opened.
                if (DownloadManager.STATUS_SUCCESSFUL == stateCode) {
                    try {
                        String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        LogUtils.e("--filename--", filename);
                        Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse(filename));
                        //注意，如果是从Service启动安装界面，一定要加这条，因为不是在activity内，所以这里需要指定一下flag
                        install.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(install);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached whether or not a row was found.
            c.close();
        }
    }
}
