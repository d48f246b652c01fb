// Stand-in for Play services GCM's GcmNetworkManager (the registry does not serve play-services-gcm).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a scheduled one-off task by starting its service once the window start has passed. The
 * network requirement is not checked.
 */
public class GcmNetworkManager {
    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context.getApplicationContext());
    }

    public void schedule(Task task) {
        final Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setClass(context, task.service)
                .putExtra(GcmTaskService.EXTRA_TAG, task.getTag())
                .putExtra(GcmTaskService.EXTRA_EXTRAS, task.getExtras());
        long delay = task instanceof OneoffTask ? ((OneoffTask) task).windowStart * 1000 : 0;
        new Handler(Looper.getMainLooper()).postDelayed(() -> context.startService(intent), delay);
    }
}
