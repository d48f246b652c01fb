/*
 * Turns a home-screen JSON payload into a tree of plain objects. The top-level build fills three
 * lists (banners, catalogue entries, sections) by handing each array element to a nested class's
 * own build method, and Section.build then picks the item kind from its type string. Child
 * builders catch their own exceptions and return partly filled objects, so one bad field does not
 * abort the page, but a failure at the top level discards everything. The Context is passed only
 * through sections, where HomeCategory uses it to choose between tablet and phone image keys.
 */
package com.zalsavel.trumpet.Pojo;

import android.content.Context;

import com.zalsavel.trumpet.Utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen model parsed from JSON. Both build methods print the error and return null instead
 * of throwing, so callers must null-check. Of the flat string fields build fills only tile_id and
 * bathware_id; the others keep the constructor defaults unless set.
 */
public class HomePage {
    private List<Banner> banners;
    private List<Catalogue> catalogue;
    private List<Section> sections;

    private String tile_id, type, image_url, banner_link, bathware_id;
    private String tile_collection_id;
    private String bathware_collection_id;
    private String tile_laying_toolkit_id;

    /**
     * Only parses the text; all field mapping happens in the JSONObject overload.
     */
    public static HomePage build(String json, Context context) {
        try {
            return build(new JSONObject(json), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static HomePage build(JSONObject jsonObject, Context context) {
        HomePage homePage = new HomePage();
        try {
            // JSONObject.get throws when the key is absent, so a payload without "banners",
            // "catalog" or "sections" makes the whole build return null even if earlier lists were
            // already filled. A key that is present but holds something other than an array is
            // skipped by the instanceof check.
            Object jsonArray = jsonObject.get("banners");
            if (jsonArray != null && (jsonArray instanceof JSONArray)) {
                for (int i = 0; i < ((JSONArray) jsonArray).length(); i++) {
                    // getJSONObject throws if an element is not an object, which also aborts the
                    // whole page. A missing field inside an element does not, since Banner.build
                    // catches it and still returns an entry.
                    homePage.getBanners().add(Banner.build(((JSONArray) jsonArray).getJSONObject(i)));
                }
            }

            // The JSON key is "catalog" even though the list is named catalogue.
            jsonArray = jsonObject.get("catalog");
            if (jsonArray != null && (jsonArray instanceof JSONArray)) {
                for (int i = 0; i < ((JSONArray) jsonArray).length(); i++) {
                    homePage.getCatalogues().add(Catalogue.build(((JSONArray) jsonArray).getJSONObject(i)));
                }
            }

            jsonArray = jsonObject.get("sections");
            if (jsonArray != null && (jsonArray instanceof JSONArray)) {
                for (int i = 0; i < ((JSONArray) jsonArray).length(); i++) {
                    // Sections receive the Context so their item builders can pick device-specific
                    // images.
                    homePage.getSections().add(Section.build(((JSONArray) jsonArray).getJSONObject(i), context));
                }
            }
            // optString yields an empty string for a missing key, which matches the constructor
            // default, so these two reads never make the build fail.
            homePage.tile_id = jsonObject.optString("tile_id");
            homePage.bathware_id = jsonObject.optString("bathware_id");

            return homePage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The lists are created here so build can append to them through the getters. type starts as
     * "image" and the other strings start empty rather than null.
     */
    public HomePage() {
        banners = new ArrayList<>();
        catalogue = new ArrayList<>();
        sections = new ArrayList<>();

        tile_id = "";
        type = "image";
        image_url = "";
        banner_link = "";
        bathware_id = "";
        tile_collection_id = "";
        bathware_collection_id = "";
        tile_laying_toolkit_id = "";
    }

    /**
     * Holds one titled home-screen block whose items list is untyped. Its element class depends on
     * type: grid gives whatever Product.buildHomeProduct returns, linear gives HomeCategory,
     * banner gives Banner, and anything else gives String. Readers must check getType before
     * casting.
     */
    public static class Section {
        private String id, type, title;
        private List items = new ArrayList();

        public static Section build(JSONObject jsonObject, Context context) {
            Section section = new Section();
            try {
                // The chained setters run left to right, so if "type" is missing, id is already
                // set but type and title stay null and the item loop is never reached. title must
                // be set before the loop because HomeCategory.build copies it from this section.
                section.setId(jsonObject.getString("id")).setType(jsonObject.getString("type")).setTitle(jsonObject
                        .getString("title"));

                Object jsonArray = jsonObject.get("items");
                if (jsonArray != null && (jsonArray instanceof JSONArray)) {
                    for (int i = 0; i < ((JSONArray) jsonArray).length(); i++) {
                        // Matching is case-insensitive, so "Grid" and "GRID" both select products.
                        // The type is tested for every element but does not change inside the
                        // loop. Example: type "linear" with three items gives three HomeCategory
                        // objects, each carrying this section's title.
                        if (section.getType().equalsIgnoreCase("grid")) {
                            section.getItems().add(Product.buildHomeProduct(((JSONArray) jsonArray).getJSONObject
                                    (i), context));
                        } else if (section.getType().equalsIgnoreCase("linear")) {
                            section.getItems().add(HomeCategory.build(((JSONArray) jsonArray)
                                    .getJSONObject(i), section, context));
                        } else if (section.getType().equalsIgnoreCase("banner")) {
                            section.getItems().add(Banner.build(((JSONArray) jsonArray).getJSONObject(i)));
                        } else {
                            // Unknown types keep each element as text via JSONArray.getString.
                            section.getItems().add(((JSONArray) jsonArray).getString(i));
                        }
                    }
                }
            } catch (Exception e) {
                // An exception partway through the loop keeps the items added so far, and the
                // section is still returned.
                e.printStackTrace();
            }
            return section;
        }

        public String getId() {
            return id;
        }

        public Section setId(String id) {
            this.id = id;
            return this;
        }

        public String getType() {
            return type;
        }

        public Section setType(String type) {
            this.type = type;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Section setTitle(String title) {
            this.title = title;
            return this;
        }

        public List getItems() {
            return items;
        }

        public Section setItems(List items) {
            this.items = items;
            return this;
        }
    }

    /**
     * Entry of a linear section. parentTitle records which section it came from without holding a
     * reference back to it.
     */
    public static class HomeCategory {
        private String id, name, image, parentTitle;

        public static HomeCategory build(JSONObject jsonObject, Section section, Context context) {
            HomeCategory category = new HomeCategory();
            try {
                // Tablets read the "l_image" key and other devices read "m_image". The chosen key
                // must exist, or the catch leaves image and parentTitle null.
                if (Utilities.isTabletDevice(context)) {
                    category.setId(jsonObject.getString("id")).setName(jsonObject.getString("name")).setImage
                            (jsonObject.getString("l_image"));
                } else {
                    category.setId(jsonObject.getString("id")).setName(jsonObject.getString("name")).setImage
                            (jsonObject.getString("m_image"));
                }

                // Copies the title string, so later changes to the section's title are not
                // reflected here.
                category.setParentTitle(section.getTitle());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return category;
        }

        public String getParentTitle() {
            return parentTitle;
        }

        public HomeCategory setParentTitle(String parentTitle) {
            this.parentTitle = parentTitle;
            return this;
        }

        public String getId() {
            return id;
        }

        public HomeCategory setId(String id) {
            this.id = id;
            return this;
        }

        public String getName() {
            return name;
        }

        public HomeCategory setName(String name) {
            this.name = name;
            return this;
        }

        public String getImage() {
            return image;
        }

        public HomeCategory setImage(String image) {
            this.image = image;
            return this;
        }
    }

    public static class Catalogue {
        private String id, title, icon;
        private String web_url;

        public static Catalogue build(JSONObject jsonObject) {
            Catalogue catalogue = new Catalogue();
            try {
                // id, title and icon are required, and the chain stops at the first missing one.
                // "file" is optional and becomes an empty web_url when absent. The icon is stored
                // in the field icon but exposed as getIconUrl/setIconUrl.
                catalogue.setId(jsonObject.getString("id")).setTitle(jsonObject.getString("title")).setIconUrl
                        (jsonObject.getString("icon")).setWeb_url(jsonObject.optString("file"));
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

        public String getTitle() {
            return title;
        }

        public Catalogue setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getIconUrl() {
            return icon;
        }

        public Catalogue setIconUrl(String icon) {
            this.icon = icon;
            return this;
        }

        public String getWeb_url() {
            return web_url;
        }

        public Catalogue setWeb_url(String web_url) {
            this.web_url = web_url;
            return this;
        }
    }

    public static class Banner {

        private String id, source_url;
        private String web_url;
        private String title;
        private String linktype;
        private String cat_id;
        /**
         * Starts as an empty list from the constructor. build fills neither this list nor cat_id,
         * so both are set only through their setters.
         */
        private List items;

        public static Banner build(JSONObject jsonObject) {
            Banner banner = new Banner();
            try {
                // source_url comes from "l_image_url" and web_url from "value". If "id" or
                // "l_image_url" is missing, the catch skips the next two lines, so title and
                // linktype stay null instead of getting the empty-string default.
                banner.setId(jsonObject.getString("id")).setSource_url(jsonObject.getString("l_image_url")).setWeb_url
                        (jsonObject.optString("value", ""));
                banner.setTitle(jsonObject.optString("title", ""));
                banner.setLinktype(jsonObject.optString("linktype", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return banner;
        }

        public Banner() {
            items = new ArrayList();
        }

        public String getTitle() {
            return title;
        }

        public Banner setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getLinktype() {
            return linktype;
        }

        public Banner setLinktype(String linktype) {
            this.linktype = linktype;
            return this;
        }

        public String getId() {
            return id;
        }

        public Banner setId(String id) {
            this.id = id;
            return this;
        }

        public String getSource_url() {
            return source_url;
        }

        public Banner setSource_url(String source_url) {
            this.source_url = source_url;
            return this;
        }

        public String getWeb_url() {
            return web_url;
        }

        public Banner setWeb_url(String web_url) {
            this.web_url = web_url;
            return this;
        }

        public String getCat_id() {
            return cat_id;
        }

        public Banner setCat_id(String cat_id) {
            this.cat_id = cat_id;
            return this;
        }

        public List getItems() {
            return items;
        }

        public Banner setItems(List items) {
            this.items = items;
            return this;
        }
    }

    static class Brand {
        private String id, image;

        public static Brand build(JSONObject jsonObject) {
            Brand brand = new Brand();
            try {
                // Both "id" and "image" are required; a missing "id" leaves image null as well.
                brand.setId(jsonObject.getString("id")).setImage(jsonObject.getString("image"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return brand;
        }

        public String getId() {
            return id;
        }

        public Brand setId(String id) {
            this.id = id;
            return this;
        }

        public String getImage() {
            return image;
        }

        public Brand setImage(String image) {
            this.image = image;
            return this;
        }
    }

    public String getTile_id() {
        return tile_id;
    }

    public HomePage setTile_id(String tile_id) {
        this.tile_id = tile_id;
        return this;
    }

    public String getBathware_id() {
        return bathware_id;
    }

    public String getType() {
        return type;
    }

    public HomePage setType(String type) {
        this.type = type;
        return this;
    }

    public String getImageUrl() {
        return image_url;
    }

    public HomePage setImageUrl(String image_url) {
        this.image_url = image_url;
        return this;
    }

    public String getBannerLink() {
        return banner_link;
    }

    public HomePage setBannerLink(String banner_link) {
        this.banner_link = banner_link;
        return this;
    }

    public String getTile_collection_id() {
        return tile_collection_id;
    }

    public HomePage setTile_collection_id(String tile_collection_id) {
        this.tile_collection_id = tile_collection_id;
        return this;
    }

    public String getBathware_collection_id() {
        return bathware_collection_id;
    }

    public HomePage setBathware_collection_id(String bathware_collection_id) {
        this.bathware_collection_id = bathware_collection_id;
        return this;
    }

    public String getTile_laying_toolkit_id() {
        return tile_laying_toolkit_id;
    }

    public HomePage setTile_laying_toolkit_id(String tile_laying_toolkit_id) {
        this.tile_laying_toolkit_id = tile_laying_toolkit_id;
        return this;
    }

    /**
     * Returns the live list, so edits by callers change this page; build relies on this to append
     * entries.
     */
    public List<Banner> getBanners() {
        return banners;
    }

    public HomePage setBanners(List<Banner> banners) {
        this.banners = banners;
        return this;
    }

    public List<Catalogue> getCatalogues() {
        return catalogue;
    }

    public HomePage setCatalogues(List<Catalogue> catalogue) {
        this.catalogue = catalogue;
        return this;
    }

    public List<Section> getSections() {
        return sections;
    }

    public HomePage setSections(List<Section> sections) {
        this.sections = sections;
        return this;
    }
}
