package com.dorvatec.downloadlib.interfaces;

import com.dorvatec.downloadlib.DownloadLib;
import com.dorvatec.downloadlib.pojo.Status;

import java.util.HashMap;

public interface DownloadCallback {

    /**
     * libId tells which library run these counts and progress values belong to.
     */
    void onProgressUpdate(Status status, int totalTasks, int totalFailed, String libId);

    void getReport(HashMap<Integer, Status> report, DownloadLib downloadLib);

    void onCancel();

    void onProgress(int progress, String libId);
}
