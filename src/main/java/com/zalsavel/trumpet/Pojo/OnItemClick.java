/*
 * Callback that receives a clicked item object and its list position.
 */
package com.zalsavel.trumpet.Pojo;

public interface OnItemClick {
    void OnItemClick(Object object, int position);

}
