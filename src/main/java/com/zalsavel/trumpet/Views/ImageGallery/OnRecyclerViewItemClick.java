/*
 * Callback that the thumbnail adapter calls with the tapped view and its list position.
 */
package com.zalsavel.trumpet.Views.ImageGallery;

import android.view.View;

public interface OnRecyclerViewItemClick {
    public void onItemClick(View view, int pos);
}
