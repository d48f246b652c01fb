/*
 * Maps one news JSON object onto a chainable value object. build never throws; it returns a partly
 * filled News when a field is missing.
 */
package com.zalsavel.trumpet.Pojo;

import org.json.JSONObject;

public class News {
    private String id, title, description, publish_date;
    private String web_url;

    /**
     * id, title, description and publish_date are required and are set in that order. The first
     * missing key leaves that field and every later one null. web_url is optional and becomes an
     * empty string when absent. The date is kept as raw text.
     */
    public static News build(JSONObject jsonObject) {
        News news = new News();
        try {
            news.setId(jsonObject.getString("id")).setTitle(jsonObject.getString("title")).setDescription
                    (jsonObject.getString("description")).setPublish_date(jsonObject.getString("publish_date"))
                    .setWeb_url(jsonObject.optString("web_url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return news;
    }

    public News() {

    }

    public String getId() {
        return id;
    }

    public News setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public News setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public News setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public News setPublish_date(String publish_date) {
        this.publish_date = publish_date;
        return this;
    }

    public String getWeb_url() {
        return web_url;
    }

    public News setWeb_url(String web_url) {
        this.web_url = web_url;
        return this;
    }
}
