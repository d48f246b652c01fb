package com.zalsavel.trumpet.adapters;

/**
 * Click callback for list items; it receives the clicked object, its position and a property id.
 */
public interface ItemOnClick {

    //To Handle Click Events
    void OnItemClick(Object object, int position, int propId);
}
