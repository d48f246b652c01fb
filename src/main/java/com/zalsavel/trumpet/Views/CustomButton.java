package com.zalsavel.trumpet.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import com.zalsavel.trumpet.Utilities.Utilities;

/**
 * Button in the app's regular font.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps a style set in XML (textStyle) on top of the regular font.
        setTypeface(Utilities.getRegularTypeface(getContext()), getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
    }
}
