// Stand-in for Play services GCM's OneoffTask (the registry does not serve play-services-gcm).
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * A task that runs once, at the start of its execution window (in seconds from scheduling).
 */
public class OneoffTask extends Task {
    final long windowStart;

    OneoffTask(Builder builder) {
        super(builder.service, builder.tag, builder.extras, builder.requiredNetwork);
        windowStart = builder.windowStart;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private Bundle extras = new Bundle();
        private int requiredNetwork = NETWORK_STATE_CONNECTED;
        private long windowStart;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The window end is ignored here; the real builder keeps it and runs the task at some
         * point between start and end.
         */
        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            windowStart = windowStartSeconds;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
