/*
 * A slide for the slider library that shows its picture in a zoomable TouchImageView loaded from
 * imageUrl. Each call to getView inflates a fresh slide layout, starts that load with 512dp square
 * bounds, sets the description text and hands the layout's standard image view to the library's
 * bindEventAndShow.
 */
package com.zalsavel.trumpet.Views.ImageGallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Utilities.ImageLoader;
import com.zalsavel.trumpet.Utilities.Utilities;
import com.zalsavel.trumpet.Views.TouchImageView;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * Slider view that shows its image in a zoomable TouchImageView.
 */
public class TouchImageSliderView extends BaseSliderView {

    /**
     * The URL given to the constructor; it is kept apart from the URL set through image(), and
     * only this one feeds the zoomable view.
     */
    String imageUrl = "";
    Context context;

    public TouchImageSliderView(Context context, String url) {
        super(context);
        imageUrl = url;
        this.context = context;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_touchimage,null);
        ImageView target = v.findViewById(R.id.daimajia_slider_image);
        TouchImageView touchImageView = v.findViewById(R.id.touch_image);
        // 512dp converted to pixels is passed as both width and height, so the request is bounded
        // by the same square on every screen density.
        ImageLoader.LoadImageCenterInside(context, imageUrl, Utilities.dpTopx(context, 512.0F), Utilities.dpTopx(context, 512.0F), touchImageView);
        TextView description = v.findViewById(R.id.description);
        description.setText(getDescription());
        bindEventAndShow(v, target);
        return v;
    }
}
