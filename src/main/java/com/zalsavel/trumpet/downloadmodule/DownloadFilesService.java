/*
 * Runs queued requests one at a time on the IntentService worker thread. Each intent's "purpose"
 * extra picks one of three paths: a save request that parses JSON and then downloads, a plain
 * download, or a delete notice. Downloading walks a parcelled DownloadItem list from an optional
 * start index and fetches each file whose local path is missing through downloadFileFromURL. After
 * each file, notifyUser updates one status-bar notification and sends a local
 * "celloDownloadIntent" broadcast with the request id and module. A connection-type error pauses
 * the run and stops the service, and onDestroy clears the running flag so the loop halts before
 * its next file.
 */
package com.zalsavel.trumpet.downloadmodule;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.zalsavel.trumpet.Pojo.DownloadItem;
import com.zalsavel.trumpet.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFilesService extends IntentService {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private String id;
    /**
     * Set true by each new intent and false by onDestroy on the main thread, and read by the
     * worker before each file; volatile makes the main-thread write visible to the loop.
     */
    private volatile boolean serviceRunning;
    /**
     * Set when notifyUser stops the service after a pause; the stop branch of downloadFiles checks
     * it and then skips its "downloadingStopped" broadcast and notification cancel.
     */
    private boolean internalStopping;
    private String imageType = "normal";

    public DownloadFilesService() {
        super(DownloadFilesService.class.getSimpleName());

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            serviceRunning = true;
            internalStopping = false;
            // Width thresholds in pixels: above 1440 gives "normal", 1081 to 1440 gives "medium",
            // anything else "small"; a 1080-pixel-wide screen therefore gets "small".
            if (getDeviceWidth() > 1440) {
                imageType = "normal";
            } else if (getDeviceWidth() > 1080) {
                imageType = "medium";
            } else {
                imageType = "small";
            }
            notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            builder = new NotificationCompat.Builder(this);

            // Echoed in every broadcast this request sends; an absent id becomes an empty string.
            id = intent.getExtras().getString("id", "");
            // The purpose is compared ignoring case; a missing or unrecognised purpose leaves the
            // intent unhandled.
            if (intent.getStringExtra("purpose") != null && intent.getStringExtra("purpose").equalsIgnoreCase("SaveDB")) {
                saveToDB(intent);
            } else if (intent.getStringExtra("purpose") != null && intent.getStringExtra("purpose").equalsIgnoreCase("DownloadFiles")) {
                downloadFiles(intent);
            } else if (intent.getStringExtra("purpose") != null && intent.getStringExtra("purpose").equalsIgnoreCase("delete")) {
                delete(intent);
            }
        }
    }

    public int getDeviceWidth() {
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * Only broadcasts a "deleted" notice with the id and module; it removes no files itself.
     */
    private void delete(Intent intent) {
        Intent localIntent = new Intent("celloDownloadIntent");
        localIntent.putExtra("deleted", true);
        localIntent.putExtra("id", id);
        localIntent.putExtra("module", intent.getStringExtra("module"));
        localIntent.setAction("celloDownloadIntent");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
    }

    /**
     * Parses the "data" extra, which must hold "category" and "products" arrays, or getJSONArray
     * throws and the method ends after printing the trace, before any broadcast. On success it
     * announces "initDownloading", stores the list under "files" on the incoming intent and hands
     * that same intent to downloadFiles, which reads the list and start index from it.
     */
    private void saveToDB(Intent intent) {
        try {
            ArrayList<DownloadItem> files = new ArrayList<>();
            JSONObject response = new JSONObject(intent.getStringExtra("data"));

            JSONArray jsonArrayCategory = response.getJSONArray("category");

            for (int categoryIndex = 0; categoryIndex < jsonArrayCategory.length(); categoryIndex++) {
            }

            JSONArray jsonArrayProducts = response.getJSONArray("products");
            for (int productIndex = 0; productIndex < jsonArrayProducts.length(); productIndex++) {
            }

            Intent localIntent = new Intent("celloDownloadIntent");
            localIntent.putExtra("initDownloading", true);
            localIntent.putExtra("id", id);
            localIntent.putExtra("module", intent.getStringExtra("module"));

            localIntent.setAction("celloDownloadIntent");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
            intent.putParcelableArrayListExtra("files", files);

            downloadFiles(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadFiles
            (Intent
                     intent) {
        List<DownloadItem> files = intent.getParcelableArrayListExtra("files");

        // The optional "startFrom" index lets a run begin partway through the list; the default 0
        // starts with the first file.
        int i = intent.getIntExtra("startFrom", 0);

        try {
            for (; i < files.size(); ) {
                // The flag is checked before each file, so a stop takes effect between files,
                // never in the middle of one.
                if (serviceRunning) {
                    try {
                        File file = new File(files.get(i).getLocalURL());
                        // A file already at its local path is not fetched again but still counts
                        // toward progress.
                        if (!file.exists()) {
                            downloadFileFromURL(files.get(i).getOnlineURL(), files.get(i).getLocalURL(), i, files, intent);
                        }

                        // Issued after the fetch, with a one-based position. For example, the
                        // first of 5 files reports 1/5 once it is saved.
                        notifyUser(files.size(), i + 1, files.get(i), true, intent);
                    } catch (final Exception e) {
                        e.printStackTrace();
                        // Errors are sorted by message text; a missing message matches none.
                        // Connection-type messages pause the run and end the loop. Any other
                        // error counts the file as done and moves on.
                        String message = String.valueOf(e.getMessage());
                        if (message.contains("MalformedURLException")) {
                            Toast.makeText(getApplicationContext(), "Error downloading : Malformed URL found during downloading...", Toast.LENGTH_SHORT).show();
                        }
                        if (!message.contains("failed to connect") && !message.contains("Network") && !message.contains("Connection timed out")) {
                            notifyUser(files.size(), i + 1, files.get(i), true, intent);
                        } else {
                            notifyUser(files.size(), i + 1, files.get(i), false, intent);
                            break;
                        }
                    }
                    i++;
                } else {
                    // This branch runs when onDestroy cleared the flag; unless the service stopped
                    // itself, it reports "downloadingStopped" and clears every notification this
                    // app has posted.
                    if (!internalStopping) {
                        Intent localIntent = new Intent("celloDownloadIntent");
                        localIntent.putExtra("downloadingStopped", true);
                        localIntent.putExtra("id", id);
                        localIntent.setAction("celloDownloadIntent");
                        localIntent.putExtra("module", intent.getStringExtra("module"));
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
                        notificationManager.cancelAll();
                    }
                    break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Updates the shared builder, broadcasts the position and reposts the notification under the
     * fixed id 1, so each call replaces the previous one instead of adding another. With
     * downloading false it also reports a pause and stops the service.
     */
    private void notifyUser(int
                                    totalFiles, int
                                    currentFile, DownloadItem
                                    item, boolean
                                    downloading
            , Intent intent) {
        Intent localIntent = new Intent("celloDownloadIntent");
        if (downloading) {
            // For 5 files, position 4 shows the ongoing bar at 4 of 5; position 5 is not below the
            // total, so the dismissible complete notice with a full bar is shown.
            if (currentFile < totalFiles) {
                builder.setContentTitle(getResources().getString(R.string.downloading))
                        .setContentText(item.getItemName() + " " + item.getItemType())
                        .setOngoing(true)
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setProgress(totalFiles, currentFile, false)
                        .setAutoCancel(false);
            } else {
                builder.setContentTitle(getResources().getString(R.string.download_complete))
                        .setContentText("")
                        .setOngoing(false)
                        .setProgress(totalFiles, currentFile, false)
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setAutoCancel(true);
            }


            localIntent.putExtra("totalFiles", totalFiles);
            localIntent.putExtra("currentFile", currentFile);
            localIntent.putExtra("id", id);
            localIntent.putExtra("downloading", true);
            localIntent.putExtra("module", intent.getStringExtra("module"));
        } else {
            // There is no setProgress call here, so the bar keeps the value an earlier update in
            // this request set on the shared builder.
            builder.setContentTitle(getResources().getString(R.string.download_paused))
                    .setContentText(getResources().getString(R.string.download_resume))
                    .setOngoing(false)
                    .setSmallIcon(android.R.drawable.ic_media_pause)
                    .setAutoCancel(true);

            localIntent.putExtra("totalFiles", totalFiles);
            localIntent.putExtra("currentFile", currentFile);
            localIntent.putExtra("id", id);
            // Only the pause broadcast carries the full file list, together with the one-based
            // position of the file that failed.
            localIntent.putExtra("files", intent.getParcelableArrayListExtra("files"));
            localIntent.putExtra("downloading", false);
            localIntent.putExtra("module", intent.getStringExtra("module"));
        }

        localIntent.setAction("celloDownloadIntent");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
        // Builds the notification and issues it.
        notificationManager.notify(1, builder.build());

        // internalStopping is set before stopSelf so that the stop branch of downloadFiles treats
        // this stop as internal.
        if (!downloading) {
            internalStopping = true;
            stopSelf();
        }
    }

    /**
     * Clearing the flag lets the worker loop notice the stop at its next check; a file already
     * streaming finishes first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceRunning = false;
    }

    /**
     * Streams the URL to the file in 1 KB chunks after creating the parent folder. Errors are
     * logged, the partial file is removed, and the error is rethrown to the download loop.
     */
    public void downloadFileFromURL(String url, String filePath, int i, List<DownloadItem> files, Intent intent) throws IOException {

        try {
            // The parent is everything before the last slash, so "/a/b/c.jpg" gives "/a/b"; mkdir
            // creates only that last folder, so its own parent must already exist.
            String parentPath = filePath.substring(0, filePath.lastIndexOf("/"));
            File parentDirectory = new File(parentPath);
            if (!parentDirectory.exists()) {
                parentDirectory.mkdir();
            }

            File f = new File("/storage/emulated/0/Cello/555/test.txt");
            f.mkdir();
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            // Connecting here makes an unreachable host fail before the output file is opened.
            connection.connect();
            connection.getContentLength();
            int count;
            try (InputStream input = new
                    BufferedInputStream(downloadUrl.openStream(), 8192);
                 OutputStream output =
                    new FileOutputStream(filePath)) {
                byte data[] = new byte[1024];
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
            }
        } catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            // Removing the partial file matters because downloadFiles skips any file that already
            // exists, so a truncated file left here would never be fetched again.
            new File(filePath).delete();
            throw e;
        }
    }
}
