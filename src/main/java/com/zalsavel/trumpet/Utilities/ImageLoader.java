/*
 * Loads an image into an ImageView through the shared Picasso instance, resized to a given pixel
 * box and then either fitted whole or cropped to fill it. Both public loaders build the same
 * request, so the placeholder covers failed loads and empty urls alike.
 */
package com.zalsavel.trumpet.Utilities;

import android.content.Context;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.zalsavel.trumpet.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class ImageLoader {
    public static void LoadImageCenterInside(Context context, String url, int width, int height, ImageView target) {
        request(context, url).resize(width, height).centerInside().into(target);
    }

    public static void LoadImageCenterCrop(Context context, String url, int width, int height, ImageView target) {
        // centerCrop fills the whole width x height box and trims the overflow; like centerInside,
        // it needs the resize before it.
        request(context, url).resize(width, height).centerCrop().into(target);
    }

    /**
     * http(s) urls load remotely; any other non-empty value is a local file (offline products).
     * Null or empty loads nothing and shows the placeholder.
     */
    private static RequestCreator request(Context context, String url) {
        Picasso picasso = PicassoCache.getPicassoInstance(context);
        RequestCreator creator = url == null || url.isEmpty() ? picasso.load((String) null)
                : URLUtil.isNetworkUrl(url) ? picasso.load(url) : picasso.load(new File(url));
        return creator.placeholder(R.drawable.placeholder).error(R.drawable.placeholder);
    }
}
