/*
 * Downloads the entities held by the DownloadObject singleton one after another, and reports
 * progress through local broadcasts whose action is download followed by the library id.
 * onHandleIntent queues the entities and starts a DownloadUpdated AsyncTask. That task first drops
 * items whose target files already exist, then fetches the rest in order through NetworkController
 * and advances in each result callback. Download is a plain class with the same steps that reports
 * the end of its queue through a Callback, which loadDownloadQueue uses to run the queues in
 * downloadItems one at a time. DownloadTask instead copies each URL to its file with blocking
 * streams, and cancelAllRequests shuts down the pool and stops the current Download and every
 * DownloadUpdated chain.
 */
package com.dorvatec.downloadlib;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvatec.downloadlib.interfaces.Callback;
import com.dorvatec.downloadlib.pojo.DownloadEntity;
import com.dorvatec.downloadlib.pojo.DownloadObject;
import com.dorvatec.downloadlib.pojo.Status;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConcurrentDownloadService2 extends IntentService {
    private int finished = 0;
    /**
     * Static reference to the most recently constructed service; it is assigned in the constructor
     * and is not cleared when the service finishes.
     */
    public static ConcurrentDownloadService2 INSTANCE;
    /**
     * Filled by onHandleIntent from DownloadObject rather than from the intent's extras;
     * loadDownloadQueue reads its size, so it must be set before that runs.
     */
    private List<DownloadEntity> entities;
    /**
     * Queues are run in list order by loadDownloadQueue, and queueIndex points at the next one to
     * start.
     */
    private List<Queue<DownloadEntity>> downloadItems = new ArrayList<>();
    /**
     * Only the most recently started Download is kept, and cancelAllRequests stops only that one.
     */
    private Download download;
    /**
     * Every chain this service started, so cancelAllRequests reaches earlier ones as well.
     */
    private List<DownloadUpdated> downloadUpdates = new CopyOnWriteArrayList<>();

    public ConcurrentDownloadService2() {
        super("Download Service");
        INSTANCE = this;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        // A null list starts nothing. An empty list still starts a chain, which reports at once
        // through checkEmptyProgress.
        entities = DownloadObject.get().getDownloadEntities();
        if (entities != null) {
                Queue<DownloadEntity> downloadItemQueue = new ArrayDeque<>();
                for (DownloadEntity entity : entities) {
                    downloadItemQueue.add(entity);
                }
            DownloadUpdated downloadUpdated = new DownloadUpdated(downloadItemQueue);
            downloadUpdates.add(downloadUpdated);
            // onHandleIntent returns as soon as the chain is started, without waiting for it.
            downloadUpdated.execute();
        }
    }


    /**
     * Index of the next queue in downloadItems; each completion callback advances it by one.
     */
    int queueIndex = 0;

    public void loadDownloadQueue() {
        // Once queueIndex reaches the number of queues, the recursion ends and nothing more
        // starts.
        if (downloadItems.size() > queueIndex) {
            download = new Download(downloadItems.get(queueIndex), entities.size());
            // The completion callback advances the index and then starts the next queue, so queues
            // run strictly one after another. Its status argument is always null.
            download.execute(new Callback() {
                @Override
                public void result(Status status) {
                    queueIndex++;
                    loadDownloadQueue();
                }

                @Override
                public void progress(long downloaded, long total) {

                }
            });
        }
    }

    private ExecutorService mExec = Executors.newFixedThreadPool(5);
    private CompletionService<NoResultType> mEcs = new ExecutorCompletionService<>(mExec);

    public void cancelAllRequests() {
        // shutdownNow interrupts running tasks and is permanent, so anything submitted to mEcs
        // afterwards is rejected.
        mExec.shutdownNow();
        if (download != null) {
            download.cancelDownload();
        }
        for (DownloadUpdated downloadUpdated : downloadUpdates) {
            downloadUpdated.cancelDownload();
        }

    }

    /**
     * AsyncTask chain over its own queue. The head stays queued until its result arrives, so
     * cancelDownload can still cancel the future of the item in flight.
     */
    private class DownloadUpdated extends AsyncTask<Void, Void, Void> {
        public boolean isRunning = false;
        public String type = "";
        private Queue<DownloadEntity> downloadItemQueue = new ArrayDeque<>();
        private int totalItems = 0;

        public DownloadUpdated(Queue<DownloadEntity> downloadItemQueue) {
            this.downloadItemQueue = downloadItemQueue;
            // totalItems also counts the items that doInBackground removes because their files
            // exist, so those items count as already done.
            totalItems = downloadItemQueue.size();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Items whose files exist are collected first and removed after the loop, because
            // removing from the ArrayDeque while iterating over it would throw
            // ConcurrentModificationException.
            List<DownloadEntity> entities=new ArrayList<>();
            for (DownloadEntity downloadEntity:downloadItemQueue){
                if (downloadEntity!=null){
                    if (downloadEntity.getTargetFile()!=null){
                        if (downloadEntity.getTargetFile().exists()){
                            entities.add(downloadEntity);
                        }
                    }
                }
            }
            // For example, 5 items with 2 files present leave 3 queued, so the first finished
            // download reports 60 rather than 20.
            downloadItemQueue.removeAll(entities);
            if (downloadItemQueue.isEmpty()){
                // When every file already exists, a single SUCCESS broadcast at position 0 reports
                // 100. For an empty list, totalItems is 0, the division gives NaN, and the
                // broadcast progress becomes 0.
                checkEmptyProgress(DownloadObject.get().getLibId());
            }else {
                downloadData();
            }
            return null;
        }

        private void downloadData() {
            // element() throws NoSuchElementException on an empty queue; both callers reach this
            // point only after checking that the queue is not empty.
            final DownloadEntity downloadItem = downloadItemQueue.element();
            if (downloadItem != null) {
                if (downloadItem.getTargetFile() != null) {
                    if (!downloadItem.getTargetFile().exists()) {
                        downloadItem.setExists(false);
                        // The future is stored on the entity so that cancelDownload can cancel it;
                        // byte progress is ignored.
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
                    downloadItem.setExists(false);
                    checkResult(downloadItem.getIndex(), downloadItem, com.dorvatec.downloadlib.pojo.Status.FAILURE);
                }
            } else {
                downloadItem.setExists(false);
                checkResult(downloadItem.getIndex(), downloadItem, com.dorvatec.downloadlib.pojo.Status.FAILURE);
            }
        }


        private void checkResult(int position, DownloadEntity entity, com.dorvatec.downloadlib.pojo.Status status) {
            // Polling before checkProgress makes the remaining size already count this item as
            // done.
            downloadItemQueue.poll();
            checkProgress(position, entity, status);
            // cancelDownload sets isCancelled, and this check is where the chain then stops.
            if (!isCancelled()) {
                if (!downloadItemQueue.isEmpty()) {
                    downloadData();
                }
            }
        }

        private void checkProgress(int position, DownloadEntity entity, com.dorvatec.downloadlib.pojo.Status status) {
            double done = (totalItems - downloadItemQueue.size());
            double percent = ((done / totalItems)) * 100;
            // Rounding to two decimals before ceil keeps floating error from pushing the value up
            // a step. For example, 7 of 100 gives 7.000000000000001, which ceil alone turns into
            // 8, while 7.00 stays 7. Locale.US keeps the dot that Float.parseFloat expects.
            float progressPercentage = Float.parseFloat(String.format(Locale.US, "%.2f", percent));

            Intent broadcastIntent = new Intent("download" + entity.getLibId());
            broadcastIntent.putExtra("progress", (int) Math.ceil(progressPercentage));
            broadcastIntent.putExtra("status", status);
            broadcastIntent.putExtra("position", position);
            broadcastIntent.putExtra("libId", entity.getLibId());
            LocalBroadcastManager.getInstance(ConcurrentDownloadService2.this).sendBroadcast(broadcastIntent);
        }


        private void checkEmptyProgress(String libID) {
            double done = (totalItems - downloadItemQueue.size());
            double percent = ((done / totalItems)) * 100;
            float progressPercentage = Float.parseFloat(String.format(Locale.US, "%.2f", percent));

            Intent broadcastIntent = new Intent("download" + libID);
            broadcastIntent.putExtra("progress", (int) Math.ceil(progressPercentage));
            broadcastIntent.putExtra("status", com.dorvatec.downloadlib.pojo.Status.SUCCESS);
            broadcastIntent.putExtra("position", 0);
            broadcastIntent.putExtra("libId", libID);
            LocalBroadcastManager.getInstance(ConcurrentDownloadService2.this).sendBroadcast(broadcastIntent);
        }


        public void cancelDownload() {
            for (DownloadEntity downloadItem : downloadItemQueue) {
                if (downloadItem.getFuture() != null) {
                    if (!downloadItem.getFuture().isDone()) {
                        downloadItem.getFuture().cancel(true);
                    }
                }
            }
            // cancel(true) makes isCancelled return true, and checkResult reads it before starting
            // the next item.
            cancel(true);
        }


    }

    /**
     * Plain-class counterpart of DownloadUpdated. execute runs on the caller's thread, and the end
     * of the queue is reported through completeCallback instead of through a finished task.
     */
    private class Download {
        public boolean isRunning = false;
        public String type = "";
        private Queue<DownloadEntity> downloadItemQueue = new ArrayDeque<>();
        private int totalItems = 0;
        private int totalSize = 0;
        private Callback completeCallback;
        private boolean cancel;


        public Download(Queue<DownloadEntity> downloadItemQueue, int size) {
            this.downloadItemQueue = downloadItemQueue;
            // totalItems includes the items that execute later removes because their files exist.
            // The size argument is not stored.
            totalItems = downloadItemQueue.size();
        }

        /**
         * Stores the completion callback before any item can finish, then drops existing files and
         * either broadcasts at once or starts the first item.
         */
        protected void execute(Callback completeCallback) {
            this.completeCallback = completeCallback;
            List<DownloadEntity> entities=new ArrayList<>();
            for (DownloadEntity downloadEntity:downloadItemQueue){
                if (downloadEntity!=null){
                    if (downloadEntity.getTargetFile()!=null){
                        if (downloadEntity.getTargetFile().exists()){
                            entities.add(downloadEntity);
                        }
                    }
                }
            }
            downloadItemQueue.removeAll(entities);
            if (downloadItemQueue.isEmpty()){
                // When every file exists, the broadcast reports 100, truncated by the int cast
                // rather than rounded up as in DownloadUpdated. An initially empty queue gives
                // NaN, which the cast turns into 0.
                double done = (totalItems - downloadItemQueue.size());
                double percent = ((done / totalItems)) * 100;
                Intent broadcastIntent = new Intent("download" + DownloadObject.get().getLibId());
                broadcastIntent.putExtra("progress", (int) (percent));
                broadcastIntent.putExtra("status", Status.SUCCESS);
                broadcastIntent.putExtra("position", 0);
                broadcastIntent.putExtra("libId", DownloadObject.get().getLibId());
                LocalBroadcastManager.getInstance(ConcurrentDownloadService2.this).sendBroadcast(broadcastIntent);
            }else {
                downloadData();
            }
        }

        public void downloadData() {
            final DownloadEntity downloadItem = downloadItemQueue.element();
            if (downloadItem != null) {
                if (downloadItem.getTargetFile() != null) {
                    if (!downloadItem.getTargetFile().exists()) {
                        downloadItem.setExists(false);
                        downloadItem.setFuture(new NetworkController().getFile(downloadItem.getDownloadUrl(), downloadItem.getTargetFile().getAbsolutePath(), new Callback() {
                            @Override
                            public void result(Status status) {
                                checkResult(downloadItem.getIndex(), downloadItem, status);
                            }

                            @Override
                            public void progress(long downloaded, long total) {

                            }
                        }));
                    } else {
                        downloadItem.setExists(true);
                        checkResult(downloadItem.getIndex(), downloadItem, Status.SUCCESS);
                    }
                } else {
                    downloadItem.setExists(false);
                    checkResult(downloadItem.getIndex(), downloadItem, Status.FAILURE);
                }
            } else {
                downloadItem.setExists(false);
                checkResult(downloadItem.getIndex(), downloadItem, Status.FAILURE);
            }
        }


        private void checkResult(int position, DownloadEntity entity, Status status) {
            downloadItemQueue.poll();
            checkProgress(position, entity, status);
            // checkComplete either starts the next item or, once the queue is empty, calls
            // completeCallback, which in loadDownloadQueue moves on to the next queue.
            checkComplete();
        }

        private void checkComplete() {
            // With cancel set, neither the next item nor completeCallback runs, so
            // loadDownloadQueue does not advance to another queue.
            if (!cancel) {
                if (!downloadItemQueue.isEmpty()) {
                    downloadData();
                } else {
                    if (completeCallback != null) {
                        completeCallback.result(null);
                    }
                }
            }
        }

        private void checkProgress(int position, DownloadEntity entity, Status status) {
            double done = (totalItems - downloadItemQueue.size());
            // The int cast truncates, so 1 of 3 gives 33, where DownloadUpdated reports 34 for the
            // same state.
            double percent = ((done / totalItems)) * 100;

            Intent broadcastIntent = new Intent("download" + entity.getLibId());
            broadcastIntent.putExtra("progress", (int) (percent));
            broadcastIntent.putExtra("status", status);
            broadcastIntent.putExtra("position", position);
            broadcastIntent.putExtra("libId", entity.getLibId());
            LocalBroadcastManager.getInstance(ConcurrentDownloadService2.this).sendBroadcast(broadcastIntent);
        }

        public void cancelDownload() {
            // Only queued items are visited, and these include the head still in flight.
            for (DownloadEntity downloadItem : downloadItemQueue) {
                if (downloadItem.getFuture() != null) {
                    if (!downloadItem.getFuture().isDone()) {
                        downloadItem.getFuture().cancel(true);
                    }
                }
            }
            // checkComplete reads this flag, so no further item is started once it is set.
            cancel = true;
        }
    }

    /**
     * Callable that downloads each entity in turn on the thread that runs it, blocking until each
     * copy ends, and sends a broadcast after every entity.
     */
    class DownloadTask implements Callable<NoResultType> {
        List<DownloadEntity> entities = new ArrayList<>();

        public DownloadTask(List<DownloadEntity> entities) {
            this.entities.addAll(entities);
        }

        @Override
        public NoResultType call() throws Exception {
            for (final DownloadEntity entity : entities) {
                if (entity != null && entity.getTargetFile() != null) {
                    if (!entity.getTargetFile().exists()) {
                        try {
                            // A creation failure is only printed; FileOutputStream below creates
                            // or truncates the file in any case.
                            entity.getTargetFile().createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        InputStream input = null;
                        OutputStream output = null;
                        try {
                            // Spaces become %20 before the URL is built. The encoded URL is
                            // written back to the entity, so every later broadcast for it carries
                            // the encoded form.
                            entity.setDownloadUrl(entity.getDownloadUrl().replaceAll(" ", "%20"));
                            // A malformed URL throws MalformedURLException, which is an
                            // IOException, so it takes the failure path below.
                            URL url = new URL(entity.getDownloadUrl());
                            URLConnection connection = url.openConnection();
                            connection.connect();
                            // getting file length
                            connection.getContentLength();
                            // input stream to read file - with 8k buffer
                            input = new BufferedInputStream(connection.getInputStream());
                            // Output stream to write file
                            output = new FileOutputStream(entity.getTargetFile());

                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream.
                            byte data[] = new byte[1024];

                            int count = 0;
                            while ((count = input.read(data)) != -1) {
                                // writing data to file
                                output.write(data, 0, count);
                            }
                            // flushing output
                            output.flush();
                            // closing streams
                            output.close();
                            input.close();
                            // finished is a field of the service, so every DownloadTask shares it,
                            // and it is not reset for each task.
                            finished++;
                            progressUpdate(entity.getDownloadUrl(), Status.SUCCESS, entity.getIndex(), entity.getLibId(), 100, 100);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Closes what the failed read left open before its file is removed.
                            try {
                                if (output != null) {
                                    output.close();
                                }
                                if (input != null) {
                                    input.close();
                                }
                            } catch (IOException ignored) {
                            }
                            // Failures also increment finished, so progress reaches 100% whatever
                            // the outcome.
                            finished++;
                            if (entity.getTargetFile() != null) {
                                if (entity.getTargetFile().exists()) {
                                    // The partial file is deleted because an existing target file
                                    // is treated as a completed download.
                                    entity.getTargetFile().delete();
                                }
                            }
                            progressUpdate(entity.getDownloadUrl(), Status.FAILURE, entity.getIndex(), entity.getLibId(), 100, 100);
                        }
                    } else {
                        // An existing file counts as finished with SUCCESS and needs no network
                        // access.
                        finished++;
                        progressUpdate(entity.getDownloadUrl(), Status.SUCCESS, entity.getIndex(), entity.getLibId(), 100, 100);
                    }
                } else {
                    // An entity without a target file counts as finished with FAILURE.
                    finished++;
                    progressUpdate(entity.getDownloadUrl(), Status.FAILURE, entity.getIndex(), entity.getLibId(), 100, 100);
                }
            }
            return null;
        }

        private void progressUpdate(String downloadUrl, Status status, int position, String libId, long downloaded, long total) {
            double done = finished;
            // Progress is finished over this task's entity count. For example, 2 of 5 gives 40.
            double percent = ((done / (entities.size()))) * 100;
            Intent broadcastIntent = new Intent("download" + libId);
            broadcastIntent.putExtra("progress", (int) (percent));
            broadcastIntent.putExtra("status", status);
            broadcastIntent.putExtra("position", position);
            broadcastIntent.putExtra("libId", libId);
            LocalBroadcastManager.getInstance(ConcurrentDownloadService2.this).sendBroadcast(broadcastIntent);
        }
    }

    class NoResultType {
    }
}
