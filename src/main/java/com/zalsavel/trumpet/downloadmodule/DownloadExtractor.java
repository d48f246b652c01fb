/*
 * Fetches a category's download payload and builds an OfflineCategory from it on a background
 * thread. It puts the requested category first, gathers the assets, then passes the result to a
 * RequestCallback on the main thread. It keeps no queue or view state. Failure and cancel report
 * null to the callback.
 */
package com.zalsavel.trumpet.downloadmodule;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalsavel.trumpet.Pojo.Category;
import com.zalsavel.trumpet.Pojo.RequestCallback;
import com.zalsavel.trumpet.Webservice.APIServices;
import com.zalsavel.trumpet.Webservice.ApiUtils;
import com.zalsavel.trumpet.Webservice.ServiceCallback;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class DownloadExtractor {

    public DownloadExtractor() {
    }

    public void downloadCategory(final Context context, final RequestCallback requestCallback, final Category category) {
        HashMap<String, String> downloadRequest = new HashMap<>();
        downloadRequest.put("category_id", category.getId());
        new ApiUtils().callService(context, APIServices.ServiceType.DOWNLOADCATEGORIES, downloadRequest, new ServiceCallback() {
            @Override
            public void success(@NotNull String id, @NotNull Object object, @NotNull String message) {
                // A null payload ends the call without invoking the callback.
                if (object != null)
                    new BuildOfflineCategoryTask(requestCallback).execute(object, category, context);
            }

            @Override
            public void fail(@NotNull String id, @NotNull String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                requestCallback.result(null);
            }

            @Override
            public void cancel() {
                requestCallback.result(null);
            }
        });
    }

    /**
     * execute must receive the payload, the Category and the Context in that order, because
     * doInBackground casts them by position.
     */
    class BuildOfflineCategoryTask extends AsyncTask<Object, Void, Void> {

        private RequestCallback requestCallback;

        BuildOfflineCategoryTask(RequestCallback requestCallback) {
            this.requestCallback = requestCallback;
        }

        @Override
        protected Void doInBackground(Object... objects) {
            OfflineCategory offlineCategory = OfflineCategory.build(objects[0].toString(), (Category) objects[1], (Context) objects[2]);
            // The requested category goes ahead of the categories built from the payload.
            offlineCategory.getCategories().add(0, (Category) objects[1]);
            // This runs on the worker thread and finishes before the callback is posted.
            offlineCategory.getDownloadAssets((Context) objects[2]);
            // The callback touches views and the download queue, so it runs on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> requestCallback.result(offlineCategory));
            return null;
        }
    }
}
