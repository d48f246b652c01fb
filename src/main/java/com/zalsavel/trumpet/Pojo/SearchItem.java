package com.zalsavel.trumpet.Pojo;

import org.json.JSONObject;

/**
 * One search suggestion: the suggested text and how many products match it.
 */
public class SearchItem {

    private String title;
    private int num_result;

    /**
     * num_result is read as a number, so a count that came through Gson as 12.0 shows as 12. A
     * missing key gives "" and 0.
     */
    public static SearchItem build(JSONObject jsonObject) {
        SearchItem item = new SearchItem();
        item.title = jsonObject.optString("title");
        item.num_result = jsonObject.optInt("num_result");
        return item;
    }

    public String getTitle() {
        return title;
    }

    public int getNum_result() {
        return num_result;
    }
}
