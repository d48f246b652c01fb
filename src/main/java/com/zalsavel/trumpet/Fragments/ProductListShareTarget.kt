package com.zalsavel.trumpet.Fragments

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.zalsavel.trumpet.Pojo.Product
import com.zalsavel.trumpet.Utilities.SaveImage
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Carries the product so the share that follows the image save can include it. Picasso holds
 * targets weakly, so callers must keep a reference during loading.
 */
internal class ProductListShareTarget(val fragment: ProductListFragment, val product: Product) : Target {

    /**
     * Callback indicating the image could not be successfully loaded.
     *
     * Note: The passed `Drawable` may be `null` if none has been
     * specified via [RequestCreator.error].
     */
    override fun onBitmapFailed(errorDrawable: Drawable?) {
        fragment.ShowMessage("Unable to Share")
    }

    /**
     * Callback when an image has been successfully loaded.
     *
     * @param bitmap The loaded [Bitmap]. Do not modify this instance!
     * @param from   The source of the image.
     */
    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        // Once the user has left the screen (fragment detached) nothing is shared; a null bitmap
        // goes to SaveImage as is.
        SaveImage(fragment.activity ?: return, ProductListShareCallback(this)).execute(bitmap)
    }

    /**
     * Callback invoked right before your request is submitted.
     *
     * @param placeHolderDrawable The placeholder drawable to be set on the [View] upon
     * return.
     *
     *
     * Note: The passed `Drawable` may be `null` if none has been
     * specified via [RequestCreator.placeholder].
     */
    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        //nothing
    }

}
