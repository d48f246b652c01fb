/*
 * Backs a view pager with fragment pages, reporting one page per string in the supplied list.
 */
package com.zalsavel.trumpet.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class PageAdapter(
        fragmentManager: FragmentManager,
        private val pages: ArrayList<String>
) : FragmentStatePagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        TODO("not implemented")
    }

    /**
     * An empty list yields zero pages, so the pager shows nothing.
     */
    override fun getCount(): Int {
        return pages.size
    }

}
