/*
 * Handles each intent as one batch: it reads a list of DownloadEntity items, starts an
 * asynchronous file request for each through NetworkController, and counts successes and failures
 * as results arrive. After each result, and after each entry that can't be fetched, it broadcasts
 * a local "download_notification" intent. That intent carries the counts, a rounded-up percent,
 * and the entity's url, index, status and libId. onHandleIntent returns once all requests are
 * started, not when they finish, so results keep arriving on the HTTP library's thread afterwards.
 */
package com.dorvatec.downloadlib;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvatec.downloadlib.interfaces.Callback;
import com.dorvatec.downloadlib.pojo.DownloadEntity;
import com.dorvatec.downloadlib.pojo.Status;

import java.io.IOException;
import java.util.List;

public class DownloadService extends IntentService {

    /**
     * Shared by the loop and all result callbacks, and only changed under the service's monitor.
     */
    private int succeeded = 0, failed = 0;
    private List<DownloadEntity> downloadEntities;

    private int progress = 0;

    public DownloadService() {
        super("Download Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // With an empty list the loop doesn't run and no broadcast is sent.
        downloadEntities = intent.getParcelableArrayListExtra("entities");
        // Each intent is a batch of its own, so its tally starts from zero.
        succeeded = 0;
        failed = 0;

        for (final DownloadEntity entity : downloadEntities) {
            if (entity != null && entity.getTargetFile() != null) {
                // An existing file is left for the request to write into; otherwise an empty file
                // is created first, and a failure to create it is only printed.
                if (!entity.getTargetFile().exists()) {
                    try {
                        entity.getTargetFile().createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                new NetworkController().getFile(entity.getDownloadUrl(), entity.getTargetFile().getAbsolutePath(), new Callback() {
                    @Override
                    public void result(Status status) {
                        // Results arrive on the HTTP library's thread while the loop may still
                        // count failures, so both update the tally under the service's lock.
                        synchronized (DownloadService.this) {
                            switch (status) {
                                case SUCCESS:
                                    succeeded++;
                                    break;

                                case FAILURE:
                                    // A failed download's file is deleted, whether it was partly
                                    // written or created empty above.
                                    entity.getTargetFile().delete();
                                    failed++;
                                    break;

                                // Any other status is counted as neither success nor failure but
                                // is still broadcast.
                                default:
                                    break;
                            }
                            updateProgress(entity.getDownloadUrl(), status, entity.getIndex(), entity.getLibId());
                        }
                    }

                    @Override
                    public void progress(long downloaded, long total) {
                    }
                });
            } else {
                // Entities without a target file, and null entries, count as failed without any
                // request.
                synchronized (this) {
                    failed++;
                    if (entity != null) {
                        updateProgress(entity.getDownloadUrl(), Status.FAILURE, entity.getIndex(), entity.getLibId());
                    } else {
                        // For a null entry the position is the first null in the list, e.g. [e0,
                        // null, null] reports 1 both times.
                        updateProgress(null, Status.FAILURE, downloadEntities.indexOf(null), null);
                    }
                }
            }

        }

    }

    private void updateProgress(String downloadUrl, Status status, int position, String libId) {
        // Rounds the finished share up, e.g. 1 of 3 gives ceil(33.3) = 34 and 3 of 3 gives 100, so
        // only the last result reaches 100.
        progress = (int) Math.ceil(((succeeded + failed) / (double) downloadEntities.size()) * 100);

        Intent intent = new Intent("download_notification");

        intent.putExtra("downloded", succeeded);
        intent.putExtra("failed", failed);
        intent.putExtra("progress", progress);
        intent.putExtra("url", downloadUrl);
        intent.putExtra("position", position);
        intent.putExtra("status", status);
        intent.putExtra("libId", libId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }
}
