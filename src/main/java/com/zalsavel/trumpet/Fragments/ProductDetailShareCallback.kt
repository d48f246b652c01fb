/*
 * Handles the SaveImage outcome on the detail screen.
 */
package com.zalsavel.trumpet.Fragments

import com.zalsavel.trumpet.Pojo.RequestCallback

internal class ProductDetailShareCallback(private val target: ProductDetailShareTarget) :
        RequestCallback {

    override fun result(obj: Any?) {
        // A non-null result is shared as its toString text; null reports that saving failed.
        if (obj != null) {
            target.fragment.Share(obj.toString())
        } else {
            target.fragment.ShowMessage("Bitmap save failed Unable to Share")
        }
    }

}
