/*
 * Turns any click on the view into a call to the given callback, passing null.
 */
package com.zalsavel.trumpet.Fragments

import android.view.View
import com.zalsavel.trumpet.Pojo.RequestCallback

internal class ProductListActionClickListener(private val callback: RequestCallback): View.OnClickListener{

    override fun onClick(view: View?) {
        callback.result(null)
    }
}
