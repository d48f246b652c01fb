/*
 * Handles the SaveImage outcome on the product list.
 */
package com.zalsavel.trumpet.Fragments

import com.zalsavel.trumpet.Pojo.RequestCallback

internal class ProductListShareCallback(private val target: ProductListShareTarget) :
        RequestCallback {

    override fun result(obj: Any?) {
        // A non-null result is shared as text together with the target's product; null shows an
        // error.
        if (obj != null) {
            target.fragment.Share(obj.toString(), target.product)
        } else {
            target.fragment.ShowMessage("Unable to Share")
        }
    }

}
