package com.zalsavel.trumpet.AppComponents

import android.view.View

import com.zalsavel.trumpet.Pojo.RequestCallback

/**
 * Always hands a null result to the callback, whatever view was clicked.
 */
class ShowMessageActionListener(private val callback: RequestCallback) : View.OnClickListener {
    override fun onClick(view: View) {
        callback.result(null)
    }
}
