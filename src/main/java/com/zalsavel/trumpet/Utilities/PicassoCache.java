package com.zalsavel.trumpet.Utilities;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class PicassoCache {
    /**
     * The process-wide Picasso singleton, so every screen shares one memory cache.
     */
    public static Picasso getPicassoInstance(Context context) {
        return Picasso.with(context);
    }
}
