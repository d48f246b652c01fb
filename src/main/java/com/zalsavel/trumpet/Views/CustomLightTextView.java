package com.zalsavel.trumpet.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView in the light system font (no font files are shipped).
 */
public class CustomLightTextView extends AppCompatTextView {

    public CustomLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
