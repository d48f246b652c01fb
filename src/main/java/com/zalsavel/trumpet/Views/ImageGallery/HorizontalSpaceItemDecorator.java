/*
 * Reserves a fixed gap of horSpace pixels to the right of every RecyclerView item; the gallery
 * uses it to space its thumbnails.
 */
package com.zalsavel.trumpet.Views.ImageGallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalSpaceItemDecorator extends RecyclerView.ItemDecoration {
    int horSpace;

    public HorizontalSpaceItemDecorator(int horSpace) {
        this.horSpace = horSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = horSpace;
    }
}
