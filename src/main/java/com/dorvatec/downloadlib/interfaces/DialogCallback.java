/*
 * Single-method listener whose cancel() reports that a dialog was cancelled.
 */
package com.dorvatec.downloadlib.interfaces;

public interface DialogCallback {

    void cancel();
}
