package com.zalsavel.trumpet.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zalsavel.trumpet.Pojo.RequestCallback;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the bitmap to the cache folder (exposed by the FileProvider) and hands the file path to
 * the callback, or null when it could not be written.
 */
public class SaveImage extends AsyncTask<Bitmap, Void, String> {
    private Context context;
    private RequestCallback callback;

    public SaveImage(Context context, RequestCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        File file = new File(context.getCacheDir(), "share_image.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean saved = bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return saved ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String path) {
        callback.result(path);
    }
}
