/*
 * Downloads one url into a file path with the AndroidAsync default client and reports to a
 * Callback. It sends FAILURE when completion carries an exception and SUCCESS otherwise, and
 * passes byte counts on as they arrive. The Future of the file is returned to the caller.
 */
package com.dorvatec.downloadlib;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.dorvatec.downloadlib.interfaces.Callback;
import com.dorvatec.downloadlib.pojo.Status;

import java.io.File;

public class NetworkController {

    public Future<File> getFile(String url, String targetFile,
                                final Callback callback) {
        // Only spaces are escaped, e.g. "a b.zip" becomes "a%20b.zip"; other characters pass
        // through unchanged.
        url = url.replaceAll(" ", "%20");
        AsyncHttpGet get = new AsyncHttpGet(url);
        // 90000 ms, i.e. 90 seconds.
        get.setTimeout(90000);
        return AsyncHttpClient.getDefaultInstance().executeFile(get,
                targetFile, new AsyncHttpClient.FileCallback() {
                    @Override
                    public void onCompleted(Exception e,
                                            AsyncHttpResponse source, File result) {
                        if (e != null) {
                            e.printStackTrace();
                            callback.result(Status.FAILURE);
                        } else {
                            callback.result(Status.SUCCESS);
                        }
                    }

                    @Override
                    public void onProgress(AsyncHttpResponse response,
                                           long downloaded, long total) {
                        super.onProgress(response, downloaded, total);
                        callback.progress(downloaded, total);
                    }
                });
    }
}
