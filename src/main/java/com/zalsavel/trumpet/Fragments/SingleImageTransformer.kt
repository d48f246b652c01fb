package com.zalsavel.trumpet.Fragments

import android.view.View
import com.daimajia.slider.library.Transformers.BaseTransformer

/**
 * onTransform leaves each page untouched at every offset, so only BaseTransformer's own handling
 * applies.
 */
internal class SingleImageTransformer : BaseTransformer() {

    /**
     * Called each time there is a new offset while scrolling.
     *
     * @param view   that is scrolling
     * @param offset a value from -1 to 1 indicating the transition from left to right
     */
    override fun onTransform(view: View, offset: Float) {

    }

}
