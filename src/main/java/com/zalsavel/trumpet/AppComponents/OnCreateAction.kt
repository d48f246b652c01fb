/*
 * No-argument action object whose invoke does nothing when called.
 */
package com.zalsavel.trumpet.AppComponents

object OnCreateAction : () -> Unit {
    override fun invoke() {

    }
}
