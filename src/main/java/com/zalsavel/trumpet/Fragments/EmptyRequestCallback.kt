/*
 * A RequestCallback that ignores whatever result it receives, null included.
 */
package com.zalsavel.trumpet.Fragments

import com.zalsavel.trumpet.Pojo.RequestCallback

internal object EmptyRequestCallback: RequestCallback{

    override fun result(obj: Any?) {
        //nothing
    }

}
