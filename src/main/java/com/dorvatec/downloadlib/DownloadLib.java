/*
 * Drives one download batch identified by a numeric libId. A constructor turns urls into
 * DownloadEntity items with target files under basePath. startDownload then registers three local
 * broadcast receivers on actions suffixed with libId and starts one of two download services. The
 * receivers fold reported statuses and percents into reportMap and progressMap and pass progress
 * to the DownloadCallback and, when present, the CustomProgressDialog. A batch ends in
 * finishBatch, which stops the service and hands over the report, or in cancel or cancelDownload;
 * cancel is also what the dialog's cancel button calls.
 */
package com.dorvatec.downloadlib;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvatec.downloadlib.interfaces.DialogCallback;
import com.dorvatec.downloadlib.interfaces.DownloadCallback;
import com.dorvatec.downloadlib.pojo.DownloadEntity;
import com.dorvatec.downloadlib.pojo.DownloadObject;
import com.dorvatec.downloadlib.pojo.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DownloadLib implements DialogCallback {
    private Context context;
    private DownloadCallback downloadCallback;

    /**
     * True from startDownload until a receiver ends the batch or a cancel method runs.
     */
    private boolean isRunning = false;
    private Intent downloadService;

    /**
     * Last Status reported per entity position; its size is compared with entities to tell when
     * every file has reported.
     */
    private HashMap<Integer, Status> reportMap = new HashMap<Integer, Status>();
    /**
     * Latest percent per position, whose minimum is shown as overall progress. Two constructors
     * seed every position with 0, so files that haven't reported yet hold that minimum down.
     */
    private HashMap<Integer, Integer> progressMap = new HashMap<Integer, Integer>();

    /**
     * Used as the notification id; every constructor replaces this default with libId parsed as an
     * int.
     */
    private int id = 10;
    /**
     * Only the two-argument constructor keeps this default; the others take basePath as given.
     */
    private String basePath = Environment.getExternalStorageDirectory() + "/testDownload";
    /**
     * Last overall percent from notificationBroadcast or downloadBroadcast; setProgress can
     * overwrite it until the next report.
     */
    private int progress = 0;
    /**
     * When non-null, startDownload picks ConcurrentDownloadService2 and hands the entities over
     * through DownloadObject instead of the intent, and the cancel paths stop that service's
     * requests.
     */
    private Object afterDownload;
    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;
    private ArrayList<DownloadEntity> entities;
    private Object item;
    private String libId;
    /**
     * Stay 0 unless the constructor that takes dialog sizes sets them; showProgressDialog reuses
     * them for every dialog it builds.
     */
    int progressDialogWidth, progressDialogHeight;
    private CustomProgressDialog customProgressDialog;

    public DownloadLib(Context context, String libId) {
        this.context = context;
        this.libId = libId;
        // libId must parse as a decimal int, or NumberFormatException is thrown. This constructor
        // leaves entities null and basePath at its default.
        this.id = Integer.parseInt(libId);
    }

    public DownloadLib(Context context, String libId, ArrayList<String> urls,
                       String basePath, DownloadCallback downloadCallback) {
        this.basePath = basePath;
        this.context = context;
        this.downloadCallback = downloadCallback;
        this.libId = libId;
        this.id = Integer.parseInt(libId);
        entities = new ArrayList<>();
        File dir = new File(basePath);
        dir.mkdirs();
        for (String url : urls) {
            // Null or empty urls are skipped here; the other constructors don't filter them. As
            // below, a url equal, ignoring case, to one already added is skipped too.
            if (url != null && !url.isEmpty() && !entityIsExists(url)) {
                File targetFile = new File(dir, url.substring(url.lastIndexOf("/"), url.length()));
                // The index is the url's first occurrence in urls, so for [a, b, a] the entities
                // get 0 and 1 and the repeat is dropped.
                entities.add(new DownloadEntity(url, targetFile, urls.indexOf(url), libId));
            }
        }
    }

    public DownloadLib(Context context, String libId, List<String> urls,
                       Object afterDownload, String basePath, DownloadCallback downloadCallback) {
        this.basePath = basePath;
        this.context = context;
        this.downloadCallback = downloadCallback;
        this.afterDownload = afterDownload;
        this.libId = libId;
        this.id = Integer.parseInt(libId);
        entities = new ArrayList<>();
        File dir = new File(basePath);
        dir.mkdirs();
        // Every url must be non-null and contain "/". A repeated url is fetched once.
        for (String url : urls) {
            if (!entityIsExists(url)) {
                File targetFile = new File(dir, url.substring(url.lastIndexOf("/"), url.length()));
                entities.add(new DownloadEntity(url, targetFile, urls.indexOf(url), libId));
            }
        }
    }

    public DownloadLib(Context context, String libId, List<String> urls, String basePath,
                       DownloadCallback downloadCallback) {
        this.basePath = basePath;
        this.context = context;
        this.downloadCallback = downloadCallback;
        this.libId = libId;
        this.id = Integer.parseInt(libId);
        entities = new ArrayList<>();
        File dir = new File(basePath);
        dir.mkdirs();
        // Stays true only while every added target file already exists.
        boolean exists = true;
        for (String url : urls) {
            if (!entityIsExists(url)) {
                File targetFile = new File(dir, url.substring(url.lastIndexOf("/"), url.length()));
                entities.add(new DownloadEntity(url, targetFile, urls.indexOf(url), libId));
                exists = exists ? targetFile.exists() : false;

                // Seeds this position at 0 so the slowest-progress minimum includes files that
                // haven't reported yet.
                progressMap.put(urls.indexOf(url), 0);
            }
        }

    }

    public DownloadLib(Context context, String libId, List<String> urls, String basePath,
                       DownloadCallback downloadCallback, int progressDialogWidth,
                       int progressDialogHeight, boolean deletefilesifAlreadyExists) {
        this.basePath = basePath;
        this.context = context;
        this.downloadCallback = downloadCallback;
        this.libId = libId;
        this.id = Integer.parseInt(libId);
        entities = new ArrayList<>();
        this.progressDialogWidth = progressDialogWidth;
        this.progressDialogHeight = progressDialogHeight;
        // The dialog gets this object as its DialogCallback, so its cancel button runs cancel().
        customProgressDialog = new CustomProgressDialog(context, progressDialogWidth, progressDialogHeight, this);
        customProgressDialog.setTitle("The Catalogue");
        File dir = new File(basePath);
        dir.mkdirs();
        boolean exists = true;
        for (String url : urls) {
            if (!entityIsExists(url)) {
                File targetFile = new File(dir, url.substring(url.lastIndexOf("/"), url.length()));
                entities.add(new DownloadEntity(url, targetFile, urls.indexOf(url), libId));
                // With deletefilesifAlreadyExists, an existing file is removed first, so the check
                // below sees it as missing.
                if (targetFile.exists() && deletefilesifAlreadyExists) {
                    targetFile.delete();
                }
                exists = exists ? targetFile.exists() : false;

                progressMap.put(urls.indexOf(url), 0);
            }
        }

        // The cancel button is shown only when at least one target file is missing; otherwise its
        // visibility stays as the layout sets it.
        if (!exists) {
            customProgressDialog.setProgressCancelable(true);
        }
    }

    private boolean entityIsExists(String url) {
        for (DownloadEntity entity : entities) {
            if (entity.getDownloadUrl()
                    .equalsIgnoreCase(url)) {
                return true;
            }
        }
        return false;
    }

    public void startDownload() {
        // Receivers are registered before the service starts, so its first reports find them in
        // place.
        isRunning = true;
        // Action names carry libId, e.g. libId "7" listens on "download_notification7",
        // "download_update_notification7" and "download7", so batches with other ids don't reach
        // these receivers.
        LocalBroadcastManager.getInstance(context).registerReceiver(notificationBroadcast,
                new IntentFilter("download_notification" + libId));
        LocalBroadcastManager.getInstance(context).registerReceiver(updateNotificationBroadcast,
                new IntentFilter("download_update_notification" + libId));
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadBroadcast,
                new IntentFilter("download" + libId));

        if (customProgressDialog != null) {
            // The dialog exists here only if the constructor with dialog sizes ran or
            // showProgressDialog(true) was called earlier.
            customProgressDialog.show();
        }
        if (afterDownload != null) {
            downloadService = new Intent(context,
                    ConcurrentDownloadService2.class);
            // Entities go through the DownloadObject holder rather than the intent; only libId
            // travels as an extra.
            DownloadObject.get().setLibId(libId).setDownloadEntities(entities);
            downloadService.putExtra("id", libId);
            context.startService(downloadService);
        } else {
            downloadService = new Intent(context,
                    ConcurrentDownloadService.class);
            downloadService.putExtra("id", libId);
            // Tells the service whether a dialog is waiting for progress reports.
            if (customProgressDialog != null) {
                downloadService.putExtra("isProgressRequired", true);
            } else {
                downloadService.putExtra("isProgressRequired", false);
            }
            downloadService.putExtra("entities", entities);
            context.startService(downloadService);
        }
    }

    public Object getAfterDownload() {
        return afterDownload;
    }

    private void showNotification() {
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("Download")
                .setAutoCancel(false)
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.app_logo);
        mBuilder.setProgress(0, 100, true);
        mNotifyManager.notify(id, mBuilder.build());
    }

    private void updateProgress(int progress, int downloaded, int failed) {
        mBuilder.setProgress(100, progress, false);
        mBuilder.setContentText(downloaded + " Downloaded, " + failed + " Failed");
        // Issues the notification
        mNotifyManager.notify(id, mBuilder.build());
    }

    private void finishBatch(int progress, int downloaded, int failed, boolean showMessage) {
        // Acts once per start: downloadService is nulled here, so a later end report or a repeated
        // call does nothing.
        if (downloadService != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(notificationBroadcast);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(updateNotificationBroadcast);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadBroadcast);
            // Receivers are unregistered first, so reports sent while the service stops are no
            // longer handled.
            context.stopService(downloadService);
            downloadService = null;
            if (downloadCallback != null)
                downloadCallback.getReport(reportMap, this);
            if (reportMap != null)
                reportMap.clear();
            // After this, startDownload would submit an empty entity list.
            if (entities != null)
                entities.clear();
        }
    }

    /**
     * Handles per-file reports that carry a running overall percent; a value of 100 or more ends
     * the batch at once, however many positions have reported.
     */
    BroadcastReceiver notificationBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int progress = intent.getIntExtra("progress", 0);
            int downloaded = intent.getIntExtra("downloded", 0);
            int failed = intent.getIntExtra("failed", 0);
            String downloadUrl = intent.getStringExtra("url");
            int position = intent.getIntExtra("position", 0);

            Status status = (Status) intent
                    .getSerializableExtra("status");
            DownloadLib.this.progress = progress;
            // A later report for the same position replaces the earlier status.
            reportMap.put(position, status);
            if (downloadCallback != null) {
                downloadCallback.onProgressUpdate(status, position, progress, libId);
            }
            if (progress >= 100) {
                isRunning = false;
                finishBatch(progress, downloaded, failed, true);
            }
        }
    };
    /**
     * Handles per-file percent updates, showing the minimum over progressMap, e.g. {0: 80, 1: 30,
     * 2: 0} shows 0 until position 2 moves.
     */
    BroadcastReceiver updateNotificationBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int progress = intent.getIntExtra("progress", 0);
            int downloaded = intent.getIntExtra("downloded", 0);
            String downloadUrl = intent.getStringExtra("url");
            int position = intent.getIntExtra("position", 0);
            Status status = (Status) intent
                    .getSerializableExtra("status");
            // Each report ends one file, so its status is recorded by position; the batch ends on a
            // report of 100 once every position has one.
            reportMap.put(position, status);
            if (progress < 100) {
                progressMap.put(position, progress);
                // overall progress is that of the slowest download
                int slowest = Collections.min(progressMap.values());
                if (downloadCallback != null) {
                    downloadCallback.onProgress(slowest, libId);
                }
                if (customProgressDialog != null) {
                    customProgressDialog.setMessage("Loading...");
                    // The dialog's bar and label show the same minimum, e.g. 30 gives "30%".
                    customProgressDialog.setProgress(slowest);
                }
            } else {
                progressMap.put(position, progress);
                // Needs a report from every distinct position; two reports for the same position
                // count once.
                if (reportMap.size() == entities.size()) {
                    isRunning = false;
                    try {
                        // Any exception from the dialog is printed, and the callback and
                        // finishBatch below still run.
                        if (customProgressDialog != null &&
                                customProgressDialog.isShowing()) {
                            customProgressDialog.setProgress(100);
                            customProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (downloadCallback != null) {
                        downloadCallback.onProgress(100, libId);
                    }

                    finishBatch(progress, downloaded, 0, true);
                }
            }
        }
    };

    /**
     * Handles reports without counts; below 100 it only forwards progress, and at 100 or more it
     * ends the batch.
     */
    BroadcastReceiver downloadBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int progress = intent.getIntExtra("progress", 0);
            // Shadows the field, so the callback gets the libId sent in the intent, or null if the
            // sender left it out.
            String libId = intent.getStringExtra("libId");
            int position = intent.getIntExtra("position", 0);
            Status status = (Status) intent
                    .getSerializableExtra("status");
            // Every file's status goes into the report; the callback below 100 is always told
            // SUCCESS.
            DownloadLib.this.progress = progress;
            reportMap.put(position, status);
            if (progress < 100) {
                if (downloadCallback != null) {
                    downloadCallback.onProgressUpdate(Status.SUCCESS, position, progress, libId);
                }

            } else {
                isRunning = false;
                finishBatch(progress, 0, 0, true);
            }
        }
    };

    @Override
    public void cancel() {
        // Cleared first so isRunning reads false even if a later step throws.
        isRunning = false;
        try {
            if (customProgressDialog != null &&
                    customProgressDialog.isShowing()) {
                // Visible only while this method runs, since the dialog is dismissed at the end of
                // this branch.
                customProgressDialog.setMessage("Cancelling");
                if (downloadService != null) {
                    // Stops requests in whichever service startDownload chose, judged by
                    // afterDownload; a service with no live INSTANCE is skipped.
                    if (afterDownload == null && ConcurrentDownloadService.INSTANCE != null) {
                        ConcurrentDownloadService.INSTANCE
                                .cancelAllRequests();
                    } else if (afterDownload != null && ConcurrentDownloadService2.INSTANCE != null) {
                        ConcurrentDownloadService2.INSTANCE
                                .cancelAllRequests();
                    }
                    if (downloadCallback != null) {
                        downloadCallback.onCancel();
                    }
                    LocalBroadcastManager.getInstance(context)
                            .unregisterReceiver(notificationBroadcast);
                    LocalBroadcastManager.getInstance(context)
                            .unregisterReceiver(updateNotificationBroadcast);
                    LocalBroadcastManager.getInstance(context)
                            .unregisterReceiver(downloadBroadcast);
                    // Nulling downloadService turns finishBatch and cancelDownload into no-ops for
                    // this batch.
                    downloadService = null;
                }
                // Every target file is deleted, including finished ones, so a cancelled batch
                // keeps none of its target files.
                for (DownloadEntity entity : entities) {
                    if (entity != null && entity.getTargetFile() != null
                            && entity.getTargetFile().exists()) {
                        entity.getTargetFile().delete();
                    }
                }
                entities.clear();
                customProgressDialog.dismiss();
            } else {
                if (downloadService != null) {
                    if (afterDownload == null && ConcurrentDownloadService.INSTANCE != null) {
                        ConcurrentDownloadService.INSTANCE
                                .cancelAllRequests();
                    } else if (afterDownload != null && ConcurrentDownloadService2.INSTANCE != null) {
                        ConcurrentDownloadService2.INSTANCE
                                .cancelAllRequests();
                    }
                    if (downloadCallback != null) {
                        downloadCallback.onCancel();
                    }
                    LocalBroadcastManager.getInstance(context)
                            .unregisterReceiver(notificationBroadcast);
                    LocalBroadcastManager.getInstance(context)
                            .unregisterReceiver(updateNotificationBroadcast);
                    LocalBroadcastManager.getInstance(context)
                            .unregisterReceiver(downloadBroadcast);
                    downloadService = null;
                }
                for (DownloadEntity entity : entities) {
                    if (entity != null && entity.getTargetFile() != null
                            && entity.getTargetFile().exists()) {
                        entity.getTargetFile().delete();
                    }
                }
                entities.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * show=true builds a new dialog on every call, with the stored sizes and a visible cancel
     * button; show=false only dismisses the current dialog if it is showing.
     */
    public void showProgressDialog(boolean show) {
        try {
            if (show) {
                customProgressDialog = new CustomProgressDialog(context, progressDialogWidth,
                        progressDialogHeight, this);
                customProgressDialog.setTitle("Product Viewer 3D");
                customProgressDialog.setProgressCancelable(true);
                customProgressDialog.show();
            } else {
                if (customProgressDialog != null &&
                        customProgressDialog.isShowing()) {
                    customProgressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes the text, e.g. "3 of 10" becomes "Downloading... 3 of 10", and shows the dialog
     * again if it was hidden.
     */
    public void setDialogMessage(String msg) {
        try {
            if (customProgressDialog != null) {
                customProgressDialog.setMessage("Downloading... " + msg);
                customProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike cancel, this deletes no files and leaves the dialog as it is; both stop the requests
     * of the service the download runs in and unregister all three receivers.
     */
    public void cancelDownload() {
        isRunning = false;
        // Before startDownload, or after a finish or cancel, downloadService is null and only
        // isRunning changes.
        if (downloadService != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(notificationBroadcast);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(updateNotificationBroadcast);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadBroadcast);
            if (afterDownload == null && ConcurrentDownloadService.INSTANCE != null) {
                ConcurrentDownloadService.INSTANCE.cancelAllRequests();
            } else if (afterDownload != null && ConcurrentDownloadService2.INSTANCE != null) {
                ConcurrentDownloadService2.INSTANCE.cancelAllRequests();
            }
            if (downloadCallback != null) {
                downloadCallback.onCancel();
            }
        }
    }

    public String getLibId() {
        return libId;
    }

    /**
     * Only libId changes: id keeps the value parsed in the constructor, and the new value reaches
     * action names only on the next startDownload.
     */
    public DownloadLib setLibId(String libId) {
        this.libId = libId;
        return this;
    }

    public DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    public DownloadLib setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
        return this;
    }

    /**
     * The receivers overwrite this value on their next report.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public Object getItem() {
        return item;
    }

    public DownloadLib setItem(Object item) {
        this.item = item;
        return this;
    }
}
