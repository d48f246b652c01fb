/*
 * Mutable snapshot of a download's state, the type that ServiceCallback.callback receives: counts
 * of finished and failed items, progress, URL, position, Status value and run id. Its setters can
 * be chained.
 */
package com.dorvatec.downloadlib.pojo;

public class DownloadStatus {
    /**
     * All int fields start at 0 and the reference fields at null, so an unset status reads as null
     * rather than ON_PROGRESS.
     */
    private int totalDownload;
    private int totalFailed;
    private int progress;
    private String url;
    private int position;
    private Status status;
    private String libId;

    public int getTotalDownload() {
        return totalDownload;
    }

    /**
     * Each setter returns this, so new DownloadStatus().setPosition(2).setProgress(50) builds one
     * status in a single expression.
     */
    public DownloadStatus setTotalDownload(int totalDownload) {
        this.totalDownload = totalDownload;
        return this;
    }

    public int getTotalFailed() {
        return totalFailed;
    }

    public DownloadStatus setTotalFailed(int totalFailed) {
        this.totalFailed = totalFailed;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    public DownloadStatus setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public DownloadStatus setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public DownloadStatus setPosition(int position) {
        this.position = position;
        return this;
    }

    public Status getStatus() {
        return status;
    }

    public DownloadStatus setStatus(Status status) {
        this.status = status;
        return this;
    }

    public String getLibId() {
        return libId;
    }

    public DownloadStatus setLibId(String libId) {
        this.libId = libId;
        return this;
    }
}
