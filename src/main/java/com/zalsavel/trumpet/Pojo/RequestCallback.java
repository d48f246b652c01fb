/*
 * Single-method callback that hands back one result as an untyped Object.
 */
package com.zalsavel.trumpet.Pojo;

public interface RequestCallback {
    void result(Object result);
}
