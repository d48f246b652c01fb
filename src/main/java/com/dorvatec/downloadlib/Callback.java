/*
 * Interface through which a download reports its final Status through result and its byte counts
 * through progress.
 */
package com.dorvatec.downloadlib;

import com.dorvatec.downloadlib.pojo.Status;

public interface Callback {
    public void result(Status status);
    public void progress(long downloaded, long total);
}
