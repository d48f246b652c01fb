package com.zalsavel.trumpet.Fragments

import android.view.View

/**
 * Stateless shared singleton; clicks on slider views are consumed with no effect.
 */
internal object SliderClickListener : View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        //nothing
    }

}
