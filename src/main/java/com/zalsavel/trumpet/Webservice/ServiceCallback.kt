package com.zalsavel.trumpet.Webservice

/**
 * url tells callers which request a result or failure belongs to.
 */
interface ServiceCallback{
    //on success method
    abstract fun success(url: String, result: Any, msg: String)

    //on fail method
    abstract fun fail(url: String, msg: String)

    abstract fun cancel()


}
