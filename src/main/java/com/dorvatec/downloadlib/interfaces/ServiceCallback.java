/*
 * Single-method listener that receives DownloadStatus snapshots through callback().
 */
package com.dorvatec.downloadlib.interfaces;

import com.dorvatec.downloadlib.pojo.DownloadStatus;

public interface ServiceCallback {

    void callback(DownloadStatus downloadStatus);
}
