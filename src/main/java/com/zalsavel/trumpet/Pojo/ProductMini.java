/*
 * Holds private id, name and image strings and has no methods.
 */
package com.zalsavel.trumpet.Pojo;

public class ProductMini {
    private String  id, name, image;
}
