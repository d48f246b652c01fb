/*
 * Plain holder for an id, a title and a list of ProductMini items. The list starts empty so
 * callers can add to it through the getter, and each setter returns this for chaining.
 */
package com.zalsavel.trumpet.Pojo;

import java.util.ArrayList;
import java.util.List;

public class HomePageBlock {
    private String id, title;
    private List<ProductMini> productMinis;

    public HomePageBlock() {
        productMinis = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public HomePageBlock setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public HomePageBlock setTitle(String title) {
        this.title = title;
        return this;
    }

    public List<ProductMini> getProductMinis() {
        return productMinis;
    }

    public HomePageBlock setProductMinis(List<ProductMini> productMinis) {
        this.productMinis = productMinis;
        return this;
    }
}
