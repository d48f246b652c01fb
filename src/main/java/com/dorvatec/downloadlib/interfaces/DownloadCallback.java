package com.dorvatec.downloadlib.interfaces;

import com.dorvatec.downloadlib.DownloadLib;
import com.dorvatec.downloadlib.pojo.Status;

import java.util.HashMap;

public interface DownloadCallback {

    /**
     * libId tells which library run this position and progress belong to.
     */
    void onProgressUpdate(Status status, int position, int progress, String libId);

    void getReport(HashMap<Integer, Status> report, DownloadLib downloadLib);

    void onCancel();

    void onProgress(int progress, String libId);
}
