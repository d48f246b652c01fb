/*
 * Image view that forces a square shape: after normal measurement it reuses the measured height as
 * the width, so a view measured at 300 by 180 pixels becomes 180 by 180.
 */
package com.zalsavel.trumpet.Views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * super.onMeasure must run first so that getMeasuredHeight returns this pass's value rather
     * than the previous one.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int  height=getMeasuredHeight();
        setMeasuredDimension(height, height);

    }
}
