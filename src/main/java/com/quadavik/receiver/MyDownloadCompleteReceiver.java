/*
 * Handles the download-complete broadcast by looking up the finished download by its id. Only when
 * the file's MIME type is the package-archive type is its URI handed to a view activity for
 * installing. Other actions, a missing id (-1), a missing DownloadManager or any other file type
 * end silently.
 */
package com.quadavik.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** 下载完成: opens a downloaded app update (an .apk) for installing. */
public class MyDownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (id == -1 || manager == null) {
            return;
        }
        String type = manager.getMimeTypeForDownloadedFile(id);
        Uri uri = manager.getUriForDownloadedFile(id);
        if (uri != null && "application/vnd.android.package-archive".equals(type)) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, type);
            // A receiver context has no activity task, so NEW_TASK is required; the read grant
            // lets the opening app read the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
