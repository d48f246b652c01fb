/*
 * Supplies one slide for the image slider library. It inflates a custom item layout whose image
 * view uses the library's daimajia_slider_image id, applies the scale type chosen by the caller,
 * and forwards taps on the whole slide to the caller's click listener.
 */
package com.zalsavel.trumpet.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalsavel.trumpet.R;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

public class ProductImageSliderView extends BaseSliderView{

    private ScaleType scaleType;
    private View.OnClickListener clickListener;

    public ProductImageSliderView(Context context,ScaleType scaleType,View.OnClickListener clickListener) {
        super(context);
        this.scaleType=scaleType;
        this.clickListener=clickListener;
    }

    /**
     * Inflates a new view on each call. The scale type is set before the library's
     * bindEventAndShow binds this slide's image to target, so the load uses it.
     */
    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_product_image_item,null);
        ImageView target = v.findViewById(R.id.daimajia_slider_image);
        setScaleType(scaleType);
        bindEventAndShow(v, target);
        v.setOnClickListener(view -> clickListener.onClick(view));
        return v;
    }


}
