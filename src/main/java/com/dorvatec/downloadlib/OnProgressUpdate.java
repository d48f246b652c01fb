/*
 * Receives one file's status and percent for a batch position.
 */
package com.dorvatec.downloadlib;

import com.dorvatec.downloadlib.pojo.Status;

public interface OnProgressUpdate {
    void onProgressUpdate(Status status, int position,
                          int progress, String libId);
}
