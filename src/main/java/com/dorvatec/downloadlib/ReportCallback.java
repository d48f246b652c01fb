/*
 * Receives a batch's position-to-Status report together with its DownloadLib.
 */
package com.dorvatec.downloadlib;

import com.dorvatec.downloadlib.pojo.Status;

import java.util.HashMap;

public interface ReportCallback {

    void getReport(HashMap<Integer, Status> reportMap, DownloadLib downloadLib);

}
