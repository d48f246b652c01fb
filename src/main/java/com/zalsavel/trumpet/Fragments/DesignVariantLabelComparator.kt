/*
 * Orders items by comparing their Attribute labels; any item that is not an Attribute makes the
 * cast throw.
 */
package com.zalsavel.trumpet.Fragments

import com.zalsavel.trumpet.Pojo.Attribute
import kotlin.comparisons.compareValues

internal class DesignVariantLabelComparator<T> : Comparator<T> {

    override fun compare(t1: T, t2: T): Int {
        return compareValues((t1 as Attribute).attribute_label, (t2 as Attribute).attribute_label)
    }

}
