package com.zalsavel.trumpet.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zalsavel.trumpet.Utilities.Utilities;

/**
 * TextView in the app's regular font; init sets it up in one call when built in code.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        setFont();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    private void setFont() {
        // Keeps a style set in XML (textStyle) on top of the regular font.
        setTypeface(Utilities.getRegularTypeface(getContext()), getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
    }

    /**
     * style is a Typeface style (Typeface.NORMAL, BOLD...), size is in sp, and both colours are
     * colour values, not resource ids.
     */
    public CustomTextView init(String text, int style, int size, int backgroundColor, int textColor) {
        setText(text);
        setTypeface(Utilities.getRegularTypeface(getContext()), style);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        setBackgroundColor(backgroundColor);
        setTextColor(textColor);
        return this;
    }
}
