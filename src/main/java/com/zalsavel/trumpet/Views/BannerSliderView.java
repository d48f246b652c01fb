package com.zalsavel.trumpet.Views;

import android.content.Context;
import android.view.View;

/**
 * Home page banner slide: one image with the given scale type; a tap on the page calls the click
 * listener. It is the product image slide under the name the home page uses.
 */
public class BannerSliderView extends ProductImageSliderView {

    public BannerSliderView(Context context, ScaleType scaleType, View.OnClickListener clickListener) {
        super(context, scaleType, clickListener);
    }
}
