// Stand-in for Play services GCM's Task (the registry does not serve play-services-gcm).
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * A unit of work for GcmNetworkManager: the service that runs it, its tag and its extras.
 */
public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;

    final Class<? extends GcmTaskService> service;
    final String tag;
    final Bundle extras;
    final int requiredNetwork;

    Task(Class<? extends GcmTaskService> service, String tag, Bundle extras, int requiredNetwork) {
        this.service = service;
        this.tag = tag;
        this.extras = extras;
        this.requiredNetwork = requiredNetwork;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
