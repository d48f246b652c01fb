/*
 * Maps one notification JSON object onto a chainable value object that starts marked as unread.
 * Parsing errors are printed and a partly filled object is returned.
 */
package com.zalsavel.trumpet.Pojo;

import org.json.JSONObject;

public class Notification {
    private String title;
    private String description;
    private String dp_id;
    private String dp_type;
    private String image;
    private String id;
    private String created_date;

    /**
     * Never read from the JSON: build sets it to "no", and after that it changes only through
     * setViewed.
     */
    private String viewed;


    public static Notification build(JSONObject jsonObject) {
        Notification notification = new Notification();
        try {

            // Fields are set left to right: title, description, image, dp_id, dp_type,
            // created_date, viewed, then id. A missing key stops the chain at that point. For
            // example, without "dp_type" the object keeps title through dp_id, but dp_type,
            // created_date, viewed and id stay null. The JSON "id" is exposed through
            // getNotification_id.
            notification.setTitle(jsonObject.getString("title")).setDescription(jsonObject.getString("description")).setImage(jsonObject.getString("image")).setDp_id(jsonObject.getString("dp_id"))
                    .setDp_type(jsonObject.getString("dp_type")).setCreated_date(jsonObject.getString("created_date")).setViewed("no").setNotification_id(jsonObject.getString("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notification;
    }

    public Notification() {
    }

    public String getTitle() {
        return title;
    }

    public Notification setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Notification setDescription(String description) {
        this.description = description;
        return this;
    }

    public Notification setViewed(String viewed) {
        this.viewed = viewed;
        return this;
    }

    public String getViewed() {
        return viewed;
    }

    public String getImage() {
        return image;
    }

    public Notification setImage(String image) {
        this.image = image;
        return this;
    }

    public String getDp_id() {
        return dp_id;
    }

    public Notification setDp_id(String dp_id) {
        this.dp_id = dp_id;
        return this;
    }

    public String getDp_type() {
        return dp_type;
    }

    public Notification setDp_type(String dp_type) {
        this.dp_type = dp_type;
        return this;
    }

    public String getCreated_date() {
        return created_date;
    }

    public Notification setCreated_date(String created_date) {
        this.created_date = created_date;
        return this;
    }

    public String getNotification_id() {
        return id;
    }

    public Notification setNotification_id(String id) {
        this.id = id;
        return this;
    }
}
