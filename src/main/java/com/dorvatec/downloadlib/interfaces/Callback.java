/*
 * Receives a transfer's byte progress and then its final Status.
 */
package com.dorvatec.downloadlib.interfaces;

import com.dorvatec.downloadlib.pojo.Status;

public interface Callback {
    void progress(long downloadedBytes, long totalBytes);

    void result(Status status);
}
