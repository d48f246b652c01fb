/*
 * Downloads a list of files received in an intent one after another, and reports each outcome as a
 * local broadcast whose action ends with the entity's library id. onHandleIntent copies the
 * entities into a queue and starts a Download AsyncTask. That task takes the head item and treats
 * it as a success if its target file already exists, as a failure if it has no target file, and
 * otherwise asks NetworkController for the file; each result removes the head, broadcasts and
 * starts the next item. The isProgressRequired flag chooses between two broadcast actions, and
 * cancelAllRequests cancels pending futures and stops every chain kept in downloads. DownloadTask
 * is a separate loop that starts a request for every missing file and counts successes and
 * failures itself.
 */
package com.dorvatec.downloadlib;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvatec.downloadlib.interfaces.Callback;
import com.dorvatec.downloadlib.pojo.DownloadEntity;
import com.dorvatec.downloadlib.pojo.Status;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConcurrentDownloadService extends IntentService {
    private int downloded = 0;
    /**
     * Static reference to the most recently constructed service; it is assigned in the constructor
     * and is not cleared when the service finishes.
     */
    public static ConcurrentDownloadService INSTANCE;
    /**
     * Entity list from the latest intent; cancelAllRequests cancels futures only for these
     * entities, so entities from earlier intents are reached through their chains in downloads.
     */
    private List<DownloadEntity> entities;
    /**
     * Every chain this service started, so cancelAllRequests reaches earlier ones as well.
     */
    private List<Download> downloads = new CopyOnWriteArrayList<>();
    private boolean isProgressRequired;

    public ConcurrentDownloadService() {
        super("Download Service");
        INSTANCE = this;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // When the extra is absent, entities becomes null, and when it is absent or empty nothing
        // starts. cancelAllRequests iterates this list.
        entities = intent.getParcelableArrayListExtra("entities");
        // The flag is a field of the service and is read at broadcast time, so a later intent
        // changes it for chains that are already running.
        isProgressRequired = intent.getBooleanExtra("isProgressRequired", false);
        if (entities != null && !entities.isEmpty()) {
            // The chain consumes its own queue with poll, so entities stays intact for
            // cancelAllRequests to iterate.
            Queue<DownloadEntity> downloadItemQueue = new ArrayDeque<>();
            for (DownloadEntity entity : entities) {
                downloadItemQueue.add(entity);
            }
            // The chain is recorded before it starts so that cancelAllRequests can reach it.
            // onHandleIntent returns without waiting, so the downloads keep running after this
            // call ends.
            Download download = new Download(downloadItemQueue);
            downloads.add(download);
            download.execute();
        }
    }

    private ExecutorService mExec = Executors.newFixedThreadPool(1);
    private CompletionService<NoResultType> mEcs = new ExecutorCompletionService<>(mExec);

    /**
     * Cancels each entity's future that is still pending, then stops every sequential chain.
     */
    public void cancelAllRequests() {
        // entities is null before any intent is handled and after an intent that has no entities
        // extra.
        if (entities != null) {
            for (DownloadEntity entity : entities) {
                if (entity.getFuture() != null) {
                    // Only futures still running are cancelled, and cancel(true) also requests an
                    // interrupt of the running thread.
                    if (!entity.getFuture().isDone() && !entity.getFuture().isCancelled()) {
                        entity.getFuture().cancel(true);
                    }
                }
            }
        }
        for (Download download : downloads) {
            download.cancelDownload();
        }

    }

    /**
     * A sequential chain over its own queue. The head item stays in the queue until its result
     * arrives, so cancelDownload still sees the item in flight and can cancel its future.
     */
    private class Download extends AsyncTask<Void, Void, Void> {
        public boolean isRunning = false;
        public String type = "";
        private Queue<DownloadEntity> downloadItemQueue = new ArrayDeque<>();
        private int totalItems = 0;
        private int failedItems = 0;

        public Download(Queue<DownloadEntity> downloadItemQueue) {
            this.downloadItemQueue = downloadItemQueue;
            // totalItems is fixed here and is the denominator of every percentage. onHandleIntent
            // builds a chain only from a non-empty list, so it is never zero.
            totalItems = downloadItemQueue.size();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the first item starts here. Each later item is started from checkResult on the
            // thread that delivered the previous result, so the chain continues after
            // doInBackground returns.
            downloadData();
            return null;
        }

        private void downloadData() {
            // element() reads the head without removing it and throws NoSuchElementException on an
            // empty queue; both callers reach this point only with a non-empty queue.
            final DownloadEntity downloadItem = downloadItemQueue.element();
            if (downloadItem != null) {
                if (downloadItem.getTargetFile() != null) {
                    // An existing target file counts as SUCCESS without a network call and is
                    // handled synchronously. A run of such files therefore nests downloadData and
                    // checkResult one level deeper per file.
                    if (!downloadItem.getTargetFile().exists()) {
                        downloadItem.setExists(false);
                        // The returned future is stored on the entity so that the cancel methods
                        // can reach it; byte progress from this request is ignored.
                        downloadItem.setFuture(new NetworkController().getFile(downloadItem.getDownloadUrl(), downloadItem.getTargetFile().getAbsolutePath(), new Callback() {
                            @Override
                            public void result(com.dorvatec.downloadlib.pojo.Status status) {
                                checkResult(downloadItem.getIndex(), downloadItem, status);
                            }

                            @Override
                            public void progress(long downloaded, long total) {

                            }
                        }));
                    } else {
                        downloadItem.setExists(true);
                        checkResult(downloadItem.getIndex(), downloadItem, com.dorvatec.downloadlib.pojo.Status.SUCCESS);
                    }
                } else {
                    // An item without a target file fails at once with no request.
                    downloadItem.setExists(false);
                    checkResult(downloadItem.getIndex(), downloadItem, com.dorvatec.downloadlib.pojo.Status.FAILURE);
                }
            } else {
                downloadItem.setExists(false);
                checkResult(downloadItem.getIndex(), downloadItem, com.dorvatec.downloadlib.pojo.Status.FAILURE);
            }
        }


        private void checkResult(int position, DownloadEntity entity, com.dorvatec.downloadlib.pojo.Status status) {
            // The head is polled first so that the remaining size already counts this item as done
            // when checkProgress runs.
            downloadItemQueue.poll();
            checkProgress(position, entity, status);
            // After cancelDownload, isCancelled stops the chain. The item already in flight still
            // broadcasts its result.
            if (!isCancelled()) {
                if (!downloadItemQueue.isEmpty()) {
                    downloadData();
                }
            }
        }

        private void checkProgress(int position, DownloadEntity entity, com.dorvatec.downloadlib.pojo.Status status) {
            if (isProgressRequired) {
                // Done is totalItems minus the items still queued. For example, with 4 items and 3
                // left after poll, done is 1 and progress is 25; the int cast truncates, so 1 of 3
                // gives 33.
                double done = (totalItems - downloadItemQueue.size());
                double percent = ((done / totalItems)) * 100;
                // Progress mode uses the download_update_notification action and carries no failed
                // count.
                Intent broadcastIntent = new Intent("download_update_notification" + entity.getLibId());
                broadcastIntent.putExtra("downloded", (totalItems - downloadItemQueue.size()));
                broadcastIntent.putExtra("progress", ((int) (percent)));
                broadcastIntent.putExtra("url", entity.getDownloadUrl());
                broadcastIntent.putExtra("status", status);
                broadcastIntent.putExtra("position", position);
                broadcastIntent.putExtra("libId", entity.getLibId());
                LocalBroadcastManager.getInstance(ConcurrentDownloadService.this).sendBroadcast(broadcastIntent);
            } else {
                double done = (totalItems - downloadItemQueue.size());
                double percent = ((done / totalItems)) * 100;
                Intent broadcastIntent = new Intent("download_notification" + entity.getLibId());
                broadcastIntent.putExtra("downloded", (totalItems - downloadItemQueue.size()));
                // Failures are counted only when broadcasting in this mode.
                if (status == com.dorvatec.downloadlib.pojo.Status.FAILURE) {
                    failedItems++;
                }
                broadcastIntent.putExtra("failed", failedItems);
                broadcastIntent.putExtra("progress", ((int) (percent)));
                broadcastIntent.putExtra("url", entity.getDownloadUrl());
                broadcastIntent.putExtra("status", status);
                broadcastIntent.putExtra("position", position);
                broadcastIntent.putExtra("libId", entity.getLibId());
                LocalBroadcastManager.getInstance(ConcurrentDownloadService.this).sendBroadcast(broadcastIntent);
            }
        }

        public void cancelDownload() {
            // Only items still queued are visited, and these include the head in flight; items
            // already polled have finished.
            for (DownloadEntity downloadItem : downloadItemQueue) {
                if (downloadItem.getFuture() != null) {
                    if (!downloadItem.getFuture().isDone()) {
                        downloadItem.getFuture().cancel(true);
                    }
                }
            }
            // cancel(true) may interrupt doInBackground if it is still running. Later steps of the
            // chain check isCancelled instead.
            Download.this.cancel(true);
        }
    }

    /**
     * Callable that walks its own copy of the entity list. It starts a NetworkController request
     * for each missing target file without waiting on the returned futures, and its callbacks
     * update the counters and broadcast.
     */
    class DownloadTask implements Callable<NoResultType> {
        private int succeeded = 0;
        private int failed = 0;
        private int progress = 0;
        List<DownloadEntity> entities = new ArrayList<>();

        public DownloadTask(List<DownloadEntity> entities) {
            // The list is copied, so later changes to the caller's list do not change which
            // entities are processed or the denominator used by updateProgress.
            this.entities.addAll(entities);
        }

        @Override
        public NoResultType call() throws Exception {
            for (final DownloadEntity entity : entities) {
                if (entity != null && entity.getTargetFile() != null) {
                    if (!entity.getTargetFile().exists()) {
                        try {
                            // The empty file is created before the request. A creation failure is
                            // only printed, and the request still starts.
                            entity.getTargetFile().createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        entity.setFuture(new NetworkController().getFile(entity.getDownloadUrl(), entity.getTargetFile().getAbsolutePath(), new Callback() {
                            @Override
                            public void result(Status status) {
                                // ON_PROGRESS changes neither counter, but it is still broadcast
                                // below.
                                switch (status) {
                                    case SUCCESS:
                                        succeeded++;
                                        break;
                                    case FAILURE:
                                        if (entity.getTargetFile() != null) {
                                            if (entity.getTargetFile().exists()) {
                                                // The file is removed on failure because an existing
                                                // target file is treated as a completed download.
                                                entity.getTargetFile().delete();
                                            }
                                        }
                                        failed++;
                                        break;
                                }
                                if (!isProgressRequired) {
                                    updateProgress(entity.getDownloadUrl(), status, entity.getIndex(), entity.getLibId());
                                } else {
                                    if (status == Status.SUCCESS) {
                                        progressUpdate(entity.getDownloadUrl(), status, entity.getIndex(), entity.getLibId(), 100, 100);
                                    } else {
                                        progressUpdate(entity.getDownloadUrl(), status, entity.getIndex(), entity.getLibId(), 100, 100);
                                    }
                                }
                            }

                            @Override
                            public void progress(long downloaded, long total) {
                                progressUpdate(entity.getDownloadUrl(), Status.ON_PROGRESS, entity.getIndex(), entity.getLibId(), downloaded, total);
                            }
                        }));
                    } else {
                        // An existing file counts as succeeded with no request, and no future is
                        // set on this entity.
                        succeeded++;
                        if (!isProgressRequired) {
                            updateProgress(entity.getDownloadUrl(), Status.SUCCESS, entity.getIndex(), entity.getLibId());
                        } else {
                            progressUpdate(entity.getDownloadUrl(), Status.SUCCESS, entity.getIndex(), entity.getLibId(), 100, 100);
                        }
                    }
                } else {
                    // An entity with no target file counts as failed and is broadcast without a
                    // request.
                    failed++;
                    if (!isProgressRequired) {
                        updateProgress(entity.getDownloadUrl(), Status.FAILURE, entity.getIndex(), entity.getLibId());
                    } else {
                        progressUpdate(entity.getDownloadUrl(), Status.FAILURE, entity.getIndex(), entity.getLibId(), 100, 100);
                    }
                }
            }
            return null;
        }

        private void updateProgress(String downloadUrl, Status status, int position, String libId) {
            // Percent is finished items over the list size, rounded up. For example, 1 of 3 gives
            // 33.3, which ceil makes 34, and 3 of 3 gives 100.
            double done = succeeded + failed;
            double percent = (done / entities.size()) * 100;
            progress = (int) Math.ceil(percent);
            Intent broadcastIntent = new Intent("download_notification" + libId);
            // Here downloded carries the success count; progressUpdate puts the total in the same
            // extra.
            broadcastIntent.putExtra("downloded", succeeded);
            broadcastIntent.putExtra("failed", failed);
            broadcastIntent.putExtra("progress", progress);
            broadcastIntent.putExtra("url", downloadUrl);
            broadcastIntent.putExtra("position", position);
            broadcastIntent.putExtra("status", status);
            broadcastIntent.putExtra("libId", libId);
            LocalBroadcastManager.getInstance(ConcurrentDownloadService.this).sendBroadcast(broadcastIntent);
        }

        private void progressUpdate(String downloadUrl, Status status, int position, String libId, long downloaded, long total) {
            double done = downloaded;
            // A total of zero gives an infinite or NaN percentage. After ceil and the int cast,
            // that becomes Integer.MAX_VALUE or 0.
            double percent = (done / total) * 100;
            // For example, 512 of 2048 bytes gives 25, and 1 of 3 gives 33.3, which is rounded up
            // to 34.
            int p = (int) Math.ceil(percent);
            Intent broadcastIntent = new Intent("download_update_notification" + libId);
            // The "downloded" extra carries total narrowed to int, so values above
            // Integer.MAX_VALUE wrap.
            broadcastIntent.putExtra("downloded", (int) total);
            broadcastIntent.putExtra("progress", p);
            broadcastIntent.putExtra("url", downloadUrl);
            broadcastIntent.putExtra("position", position);
            broadcastIntent.putExtra("status", status);
            broadcastIntent.putExtra("libId", libId);
            LocalBroadcastManager.getInstance(ConcurrentDownloadService.this).sendBroadcast(broadcastIntent);
        }
    }

    class NoResultType {
    }
}
