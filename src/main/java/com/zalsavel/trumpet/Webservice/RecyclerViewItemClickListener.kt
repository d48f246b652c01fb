package com.zalsavel.trumpet.Webservice

/**
 * Generic interface for click operation for an item at recyclerview
 */
interface RecyclerViewItemClickListener {
    /**
     * obj is untyped, so receivers must cast it to the expected item.
     */
    fun onItemClick(obj: Any, position: Int)
}
