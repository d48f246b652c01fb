/*
 * Builds a category tree from JSON. Each node holds an id, name, banner image URLs and its child
 * categories. build walks the "children" array recursively to fill the tree. buildOffline creates
 * a single node with no children or banners that records its parent's id instead.
 */
package com.zalsavel.trumpet.Pojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category {
    private String id = "0", name = "", image = "";
    private List<String> banner = new ArrayList<>();
    /**
     * These two fields are public, so callers can change them directly as well as through the
     * accessors.
     */
    public ArrayList<Category> categories = new ArrayList<>();
    public String parent_id = "";

    /**
     * Each child is parsed by its own call with its own try/catch, so a bad child does not stop
     * its siblings. A non-object element in "children" throws here instead, which skips the
     * remaining children and all banners.
     */
    public static Category build(JSONObject pJsonObject) {
        Category category = new Category();
        try {
            category.setId(pJsonObject.getString("id"))
                    .setName(pJsonObject.getString("name"));

            // A missing key or a non-array value is skipped, leaving the list empty.
            Object jsonArray = pJsonObject.opt("children");
            if(jsonArray != null && jsonArray instanceof JSONArray)
                for(int x = 0; x < ((JSONArray) jsonArray).length(); x++)
                    category.getCategories().add(build(((JSONArray) jsonArray).getJSONObject(x)));

            // Each banner element must be an object with "image_url". The first bad element ends
            // banner parsing, keeping the URLs read before it.
            jsonArray = pJsonObject.opt("banners");
            if(jsonArray != null && jsonArray instanceof JSONArray)
                for(int x = 0; x < ((JSONArray) jsonArray).length(); x++)
                    category.getBanner().add(((JSONArray) jsonArray).getJSONObject(x).getString("image_url"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return category;
    }

    /**
     * setParentId returns void, so it has to come last in the chain. If pCategory is null, the
     * exception is caught after id and name are set, and parent_id stays "".
     */
    public static Category buildOffline(JSONObject pJsonObject, Category pCategory) {
        Category category = new Category();
        try {
            category.setId(pJsonObject.getString("id"))
                    .setName(pJsonObject.getString("name"))
                    .setParentId(pCategory.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return category;
    }

    public List<String> getBanner() {
        return banner;
    }

    public Category setBanner(List<String> banner) {
        this.banner = banner;
        return this;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public Category setCategories(ArrayList<Category> categories) {
        this.categories = categories;
        return this;
    }

    public String getId() {
        return id;
    }

    public Category setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Category setName(String name) {
        this.name = name;
        return this;
    }

    public String getParentId() {
        return parent_id;
    }

    public void setParentId(String parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * Neither builder sets image, so it stays "" unless setImage is called.
     */
    public String getImage() {
        return image;
    }

    public Category setImage(String image) {
        this.image = image;
        return this;
    }
}
