/*
 * Retries the request by calling loadSubcategories again on the service callback's fragment,
 * ignoring the result.
 */
package com.zalsavel.trumpet.Fragments

import com.zalsavel.trumpet.Pojo.RequestCallback

internal class RetryLoadSubcategoriesCallback(private val serviceCallback: SubcategoriesServiceCallback) : RequestCallback {

        override fun result(obj: Any?) {
            serviceCallback.fragment.loadSubcategories()
        }

    }
