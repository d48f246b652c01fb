/*
 * Runs the one-off GCM task that DownloadClass.DownloadReceiver schedules when a download pauses.
 * It restarts DownloadFilesService with the saved file list, id and starting index so the download
 * continues.
 */
package com.zalsavel.trumpet.downloadmodule;

import android.content.Intent;

import com.zalsavel.trumpet.Pojo.DownloadItem;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class BackgroundServiceScheduler extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams params) {

        // The receiver builds tags as "resumeDownload: " plus the id, so contains matches them;
        // any other tag starts nothing.
        if (params.getTag().contains("resumeDownload")) {
            startService(new Intent(this, DownloadFilesService.class)
                    .putParcelableArrayListExtra("files", new Gson().fromJson(params.getExtras().getString("files", ""), TypeToken.getParameterized(ArrayList.class, DownloadItem.class).getType()))
                    .putExtra("id", params.getExtras().getString("id", "DownloadFiles"))
                    .putExtra("purpose", "DownloadFiles")
                    .putExtra("startFrom", params.getExtras().getInt("startFrom", 0)));
        }
        // 0 is GcmNetworkManager.RESULT_SUCCESS, so the task is not retried whether or not a
        // service was started.
        return 0;
    }
}
