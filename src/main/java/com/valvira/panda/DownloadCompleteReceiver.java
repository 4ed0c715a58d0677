/*
 * Reacts to the system's download-complete broadcast for downloads this app tracks in
 * DownloadUtils.downloadingTask. It looks up the finished file through DownloadManager, hands it
 * to the installer, then posts EXIT_LOADING so the loading screen closes.
 */
package com.valvira.panda;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.valvira.panda.utils.CommonUtils;
import com.valvira.panda.utils.DownloadUtils;
import com.hwangjr.rxbus.RxBus;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                DownloadManager dm = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                // A default of 0 marks a broadcast with no id, and the next line rejects it.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // Only downloads this app registered are handled, so broadcasts for other
                // downloads fall through.
                if(downloadId != 0 && DownloadUtils.downloadingTask.containsKey(downloadId)) {
                    // The id is removed before querying, so a second broadcast for the same id is
                    // ignored rather than starting the installer twice.
                    DownloadUtils.downloadingTask.remove(downloadId);
                    Cursor c = null;
                    try {
                        DownloadManager.Query query = new DownloadManager.Query()
                                .setFilterById(downloadId);
                        c = dm.query(query);
                        c.moveToFirst();
                        // A download removed from DownloadManager yields an empty cursor, and then
                        // no installer is started.
                        if (c.getCount() > 0) {
                            String filePath = c
                                    .getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            File file = new File(Uri.parse(filePath).getPath());
                            CommonUtils.startInstaller(context, file);
                        }
                    } finally {
                        if (c != null)
                            c.close();
                        // Posted whether or not a row was found or the installer started, so the
                        // loading screen closes either way.
                        RxBus.get().post(BusEvent.EXIT_LOADING,1);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
