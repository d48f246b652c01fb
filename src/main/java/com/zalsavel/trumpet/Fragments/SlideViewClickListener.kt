package com.zalsavel.trumpet.Fragments

import android.view.View

/**
 * Stateless shared singleton; clicks on slide views are consumed with no effect.
 */
internal object SlideViewClickListener : View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        //nothing
    }

}
