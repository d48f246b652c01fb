/*
 * Holds one request's id, date and item list, built from org.json data by build. Each entry of the
 * optional "items" array becomes a summary Product through the Context overload of
 * Product.buildProductMini, so item images follow the tablet or phone choice.
 */
package com.zalsavel.trumpet.Pojo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quote {
    private String request_id, request_date;
    /**
     * Filled in place through getProductMinis, which returns the live list.
     */
    private List<Product> productMinis = new ArrayList<>();

    public static Quote build(JSONObject object, Context context) {
        Quote quote = new Quote();
        try {
            quote.setRequest_id(object.getString("request_id"))
                    .setRequest_date(object.getString("request_date"));
            // request_id and request_date are required, and a missing one ends parsing before any
            // item is read; optJSONArray gives null when "items" is missing or not an array,
            // leaving the list empty.
            JSONArray array = object.optJSONArray("items");
            if (array != null)
                for (int i = 0; i < array.length(); i++) {
                    quote.getProductMinis().add(Product.buildProductMini(array.getJSONObject(i), context));
                }
        } catch (Exception e) {
            // Errors are only printed, and a partly filled Quote is still returned.
            e.printStackTrace();
        }
        return quote;
    }

    public String getRequest_id() {
        return request_id;
    }

    public Quote setRequest_id(String request_id) {
        this.request_id = request_id;
        return this;
    }

    public String getRequest_date() {
        return request_date;
    }

    public Quote setRequest_date(String request_date) {
        this.request_date = request_date;
        return this;
    }

    public List<Product> getProductMinis() {
        return productMinis;
    }

    public Quote setProductMinis(List<Product> productMinis) {
        this.productMinis = productMinis;
        return this;
    }
}
