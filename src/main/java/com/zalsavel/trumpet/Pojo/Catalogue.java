/*
 * Holds one catalogue entry parsed from JSON. Its image field is taken from a different key
 * depending on whether the device counts as a tablet.
 */
package com.zalsavel.trumpet.Pojo;

import android.content.Context;

import com.zalsavel.trumpet.Utilities.Utilities;

import org.json.JSONObject;

public class Catalogue {

    /**
     * Defaults of "0" and "" mean a partly parsed entry still returns non-null values from every
     * getter.
     */
    private String id = "0", name = "", image = "", date = "", link = "", is_new = "";

    /**
     * Both branches read the same keys except for the image. On a failure the chain stops, so
     * fields before the failing key are set and later ones keep their defaults. For example, a
     * missing "file" leaves link and is_new as "".
     */
    public static Catalogue build(JSONObject pJsonObject, Context pContext) {
        Catalogue catalogue = new Catalogue();
        try {
            // Tablets take "l_image", other devices "m_image". "date" is optional and becomes ""
            // when absent.
            if(Utilities.isTabletDevice(pContext))
                catalogue.setId(pJsonObject.getString("id"))
                        .setName(pJsonObject.getString("title"))
                        .setImage(pJsonObject.getString("l_image"))
                        .setDate(pJsonObject.optString("date",""))
                        .setLink(pJsonObject.getString("file"))
                        .setIs_new(pJsonObject.getString("is_new"));
            else
                catalogue.setId(pJsonObject.getString("id"))
                        .setName(pJsonObject.getString("title"))
                        .setImage(pJsonObject.getString("m_image"))
                        .setDate(pJsonObject.optString("date",""))
                        .setLink(pJsonObject.getString("file"))
                        .setIs_new(pJsonObject.getString("is_new"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return catalogue;
    }

    public String getId() {
        return id;
    }

    public Catalogue setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Catalogue setName(String name) {
        this.name = name;
        return this;
    }

    public String getImage() {
        return image;
    }

    public Catalogue setImage(String image) {
        this.image = image;
        return this;
    }

    public String getDate() {
        return date;
    }

    public Catalogue setDate(String date) {
        this.date = date;
        return this;
    }

    public String getLink() {
        return link;
    }

    public Catalogue setLink(String link) {
        this.link = link;
        return this;
    }

    public String getIs_new() {
        return is_new;
    }

    public Catalogue setIs_new(String is_new) {
        this.is_new = is_new;
        return this;
    }
}
