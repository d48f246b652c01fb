package com.zalsavel.trumpet.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import com.zalsavel.trumpet.Utilities.Utilities;

/**
 * TextView in the bold cut of the app's regular font.
 */
public class CustomBoldTextView extends AppCompatTextView {

    public CustomBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Utilities.getRegularTypeface(getContext()), Typeface.BOLD);
    }
}
