/*
 * Receives the subcategory request outcome for a product list fragment. Success builds Category
 * objects for loadOptionBar, failure shows a retry layout, and cancel goes back.
 */
package com.zalsavel.trumpet.Fragments

import com.zalsavel.trumpet.Pojo.Category
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Webservice.ServiceCallback
import org.json.JSONObject

internal class SubcategoriesServiceCallback(val fragment: ProductListFragment) : ServiceCallback {

        override fun success(url: String, result: Any, msg: String) {
            // Any other result type is dropped without loading the option bar.
            if (result is ArrayList<*>) {
                val subcategories = ArrayList<Category>()
                // Each element must be a JSONObject, or the cast throws.
                result.forEach { subcategory -> subcategories.add(Category.build(subcategory as JSONObject)) }

                fragment.loadOptionBar(subcategories)
            }
        }

        override fun fail(url: String, msg: String) {
            // No error layout is shown when layoutAssert is null.
            if (fragment.layoutAssert != null) Utilities.showErrorLayout(
                fragment.layoutAssert!!, msg,
                RetryLoadSubcategoriesCallback(this)
            )
        }

        override fun cancel() {
            fragment.activity!!.onBackPressed()
        }

    }
