// Stand-in for Play services GCM's TaskParams (the registry does not serve play-services-gcm).
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * What GcmTaskService.onRunTask receives: the scheduled task's tag and extras.
 */
public class TaskParams {
    private final String tag;
    private final Bundle extras;

    public TaskParams(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
