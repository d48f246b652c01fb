/*
 * Runs category downloads one at a time through a static, insertion-ordered queue that maps each
 * category id to its row view. Only the head of the queue sends the download request; a successful
 * response goes to DownloadFilesService, which reports back through broadcasts to
 * DownloadReceiver. The receiver updates icons and progress bars. When the head completes, fails
 * or is deleted, it is dequeued and the next waiting id is started. A paused download is handed to
 * BackgroundServiceScheduler as a one-off GCM task.
 */
package com.zalsavel.trumpet.downloadmodule;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Webservice.APIServices;
import com.zalsavel.trumpet.Webservice.ApiUtils;
import com.zalsavel.trumpet.Webservice.ServiceCallback;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Static state shared between download requests and DownloadReceiver; downloads run one at a time in
 * the order they were requested.
 */
public class DownloadClass {
    /**
     * The first key is the active download and the later keys wait behind it. Each id's view
     * carries the icon and progress bar that show its state.
     */
    public static LinkedHashMap<String, FrameLayout> downloadQueue = new LinkedHashMap<>();
    public static String companyId;
    private static ProgressDialog progressDialog;
    private static FrameLayout deleteView;

    /**
     * Because of the containsKey guard, an id already queued keeps its first view. For example,
     * with A active, a call for B adds B behind it and shows the waiting icon; B starts when A
     * completes, fails or is deleted.
     */
    public static void downloadCategory(final Context context, FrameLayout downloadView, final String categoryId) {
        if (!downloadQueue.containsKey(categoryId))
        downloadQueue.put(categoryId, downloadView);
        if (new ArrayList<>(downloadQueue.keySet()).indexOf(categoryId) == 0) {
            try {
                HashMap<String, String> downloadRequest = new HashMap<>();
                downloadRequest.put("category_id", categoryId);
                new ApiUtils().callService(context, APIServices.ServiceType.DOWNLOADCATEGORIES, downloadRequest, new ServiceCallback() {
                    @Override
                    public void success(@NotNull String id, @NotNull Object object, @NotNull String message) {
                        // Passes the response to DownloadFilesService for saving; progress then
                        // arrives through DownloadReceiver.
                        context.startService(new Intent(context, DownloadFilesService.class)
                                .putExtra("data", object.toString())
                                .putExtra("id", categoryId)
                                .putExtra("module", "category")
                                .putExtra("purpose", "SaveDB"));

                    }

                    @Override
                    public void fail(@NotNull String id, @NotNull String message) {
                        // Failure restores the download icon, takes the id off the queue and
                        // starts the next waiting one.
                        setStatus(context, categoryId, DownloadStatus.ONLINE, downloadView, "category");
                        downloadQueue.remove(categoryId);
                        downloadView.setEnabled(true);
                        if (!downloadQueue.isEmpty()) {
                            // After the removal, index 0 is the next waiting id, which is now the
                            // head, so the recursive call sends its request.
                            downloadCategory(context, downloadQueue.get(new ArrayList<>(downloadQueue.keySet()).get(0)), new ArrayList<>(downloadQueue.keySet()).get(0));
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                setStatus(context, categoryId, DownloadStatus.DOWNLOADING, downloadView, "category");
            }
        } else {
            setStatus(context, categoryId, DownloadStatus.INQUEUE, downloadView, "category");
        }

    }

    /**
     * The view and dialog go into static fields so DownloadReceiver can reset them once deletion
     * is reported, and then clears both; a second call before that replaces both.
     */
    public static void deleteCategory(Context context, ProgressDialog progressDialog, FrameLayout view, String id) {
        deleteView = view;
        DownloadClass.progressDialog = progressDialog;
        context.startService(new Intent(context, DownloadFilesService.class)
                .putExtra("id", id)
                .putExtra("module", "category")
                .putExtra("purpose", "delete"));
    }

    /**
     * Hides the progress bar first, then sets the icon by status. ONLINE shows the download icon.
     * OFFLINE shows the delete icon and re-enables the row. DOWNLOADING shows the bar and starts
     * the animated background. Any other status, such as INQUEUE, shows the waiting icon.
     */
    private static void setStatus(Context context, String id, String status, FrameLayout downloadView, String module) {
        downloadView.findViewById(R.id.download_progress_bar).setVisibility(View.GONE);
        if (status.equalsIgnoreCase(DownloadStatus.ONLINE)) {
            downloadView.findViewById(R.id.download_icn).setBackgroundResource(R.drawable.ic_download_icon);
        } else if (status.equalsIgnoreCase(DownloadStatus.OFFLINE)) {
            ((ImageButton) downloadView.findViewById(R.id.download_icn)).setImageResource(0);
            downloadView.findViewById(R.id.download_icn).setBackgroundResource(R.drawable.ic_delete);
            downloadView.setEnabled(true);
        } else if (status.equalsIgnoreCase(DownloadStatus.DOWNLOADING)) {
            downloadView.findViewById(R.id.download_progress_bar).setVisibility(View.VISIBLE);
            downloadView.findViewById(R.id.download_icn).setBackgroundResource(R.drawable.downloading_progress);
            // The cast requires downloading_progress to be an animation drawable, and the
            // animation must be set as the background before getBackground can return it.
            AnimationDrawable frameAnimation = (AnimationDrawable) downloadView.findViewById(R.id.download_icn).getBackground();
            frameAnimation.start();
        } else {
            downloadView.findViewById(R.id.download_icn).setBackgroundResource(R.drawable.waiting);
        }
    }

    /**
     * Flags are tested in a fixed order: deleted, initDownloading, downloadingStopped, then
     * downloading. downloading defaults to true, so an intent with none of these flags is treated
     * as progress, and only an explicit downloading=false schedules a resume.
     */
    public static class DownloadReceiver extends BroadcastReceiver {

        public void onReceive(final Context context, Intent intent) {

            try{

                // This is null when the id is not queued; the delete branch uses deleteView
                // instead.
                FrameLayout downloadView = downloadQueue.get(intent.getStringExtra("id"));

                // If user deletes files
                if (intent.getBooleanExtra("deleted", false)) {
                    deleteView.setEnabled(true);
                    progressDialog.dismiss();
                    setStatus(context, intent.getStringExtra("id"), DownloadStatus.ONLINE, deleteView, intent.getStringExtra("module"));
                    ((ProgressBar) deleteView.findViewById(R.id.download_progress_bar)).setProgress(0);
                    // This must be read before the remove; once the id is removed, indexOf returns
                    // -1.
                    boolean wasActive = new ArrayList<>(downloadQueue.keySet()).indexOf(intent.getStringExtra("id")) == 0;
                    downloadQueue.remove(intent.getStringExtra("id"));

                    //If the deleted item was the active one, start the next waiting in queue
                    if (wasActive && !downloadQueue.isEmpty()) {
                        downloadCategory(context, downloadQueue.get(new ArrayList<>(downloadQueue.keySet()).get(0)), new ArrayList<>(downloadQueue.keySet()).get(0));
                    }

                    deleteView.findViewById(R.id.download_progress_bar).setVisibility(View.GONE);
                    deleteView = null;
                    progressDialog = null;

                } else if (intent.getBooleanExtra("initDownloading", false)) {
                    // The view is null when the id was never queued or has already been removed,
                    // and then the broadcast is ignored.
                    if (downloadView != null) {
                        downloadView.setEnabled(true);
                        setStatus(context, intent.getStringExtra("id"), DownloadStatus.DOWNLOADING, downloadView, intent.getStringExtra("module"));

                    }
                } else if (intent.getBooleanExtra("downloadingStopped", false)) {
                    downloadView.findViewById(R.id.download_icn).setBackgroundResource(R.drawable.ic_download_icon);
                    downloadView.findViewById(R.id.download_progress_bar).setVisibility(View.GONE);
                    ((ProgressBar) downloadView.findViewById(R.id.download_progress_bar)).setProgress(0);
                }  else if (intent.getBooleanExtra("downloading", true)) {
                    int pos = intent.getIntExtra("currentFile", 0);
                    int total = intent.getIntExtra("totalFiles", 0);
                    // Completion needs a non-zero total equal to the current index. With 5 of 5,
                    // the row goes offline and is dequeued; with 3 of 5, the bar gets max 5 and
                    // progress 3. A total of 0 falls through to the progress path.
                    if (total != 0 && pos == total) {
                        // The guard makes a repeated final broadcast, arriving after the id was
                        // dequeued, do nothing.
                        if (downloadQueue.containsKey(intent.getStringExtra("id"))) {
                            setStatus(context, intent.getStringExtra("id"), DownloadStatus.OFFLINE, downloadQueue.get(intent.getStringExtra("id")), intent.getStringExtra("module"));
                            downloadQueue.remove(intent.getStringExtra("id"));

                            //If any item is waiting in queue then start download
                            if (!downloadQueue.isEmpty()) {
                                downloadCategory(context, downloadQueue.get(new ArrayList<>(downloadQueue.keySet()).get(0)), new ArrayList<>(downloadQueue.keySet()).get(0));
                            }
                        }
                    } else {
                        downloadView.findViewById(R.id.download_progress_bar).setVisibility(View.VISIBLE);
                        ((ProgressBar) downloadView.findViewById(R.id.download_progress_bar)).setMax(total);
                        ((ProgressBar) downloadView.findViewById(R.id.download_progress_bar)).setProgress(pos);
                    }
                }else {
                    Bundle resumeExtras = new Bundle();
                    // The file list is stored as a JSON string, and BackgroundServiceScheduler
                    // decodes it back into DownloadItems.
                    resumeExtras.putString("files", new Gson().toJson(intent.getParcelableArrayListExtra("files")));
                    resumeExtras.putString("id", intent.getStringExtra("id"));
                    // The download resumes one below the reported index: currentFile 4 gives
                    // startFrom 3, and with no currentFile extra the value is -1.
                    resumeExtras.putInt("startFrom", (intent.getIntExtra("currentFile", 0)) - 1);
                    //Show Pause icon
                    downloadView.findViewById(R.id.download_progress_bar).setVisibility(View.GONE);
                    downloadView.findViewById(R.id.download_icn).setBackgroundResource(R.drawable.ic_pauseicn);
                    // The tag carries the id and matches the resumeDownload check in
                    // BackgroundServiceScheduler. The task may run between 0 and 30 seconds after
                    // scheduling, and only while a network is connected.
                    OneoffTask schedulePendingDownloadsTask = new OneoffTask.Builder().setService(BackgroundServiceScheduler.class).setTag("resumeDownload: " + intent.getStringExtra("id"))
                            .setExecutionWindow(0L, 30L).setExtras(resumeExtras).setRequiredNetwork(Task.NETWORK_STATE_CONNECTED).build();
                    GcmNetworkManager.getInstance(context).schedule(schedulePendingDownloadsTask);
                }
            }  catch (Exception e) {
                // Any failure inside a branch, such as a null view, ends handling with this toast.
                // The row and the queue stay as they were at the point of failure.
                Toast.makeText(context, "Exception inside myReceiver", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
