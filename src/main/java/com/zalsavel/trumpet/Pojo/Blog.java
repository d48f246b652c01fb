/*
 * Holds one blog entry read from a JSON object, with five string fields set through chainable
 * setters.
 */
package com.zalsavel.trumpet.Pojo;

import org.json.JSONObject;

public class Blog {

    private String id, title, description, publish_date, web_url;

    /**
     * Always returns a Blog. getString throws on a missing key and the chain stops there, so
     * earlier fields keep their values and later ones stay null. For example, a missing
     * "description" leaves id and title set, while description, publish_date and web_url stay
     * null.
     */
    public static Blog build(JSONObject pJsonObject) {
        Blog blog = new Blog();
        try {
            blog.setId(pJsonObject.getString("id"))
                    .setTitle(pJsonObject.getString("title"))
                    .setDescription(pJsonObject.getString("description"))
                    .setPublish_date(pJsonObject.getString("publish_date"))
                    .setWeb_url(pJsonObject.getString("web_url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blog;
    }

    public String getId() {
        return id;
    }

    public Blog setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Blog setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Blog setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public Blog setPublish_date(String publish_date) {
        this.publish_date = publish_date;
        return this;
    }

    public String getWeb_url() {
        return web_url;
    }

    public Blog setWeb_url(String web_url) {
        this.web_url = web_url;
        return this;
    }
}
