/*
 * Holds a product's text fields and its lists of gallery images, specification label/value pairs,
 * related and recently viewed products, feature descriptions and variant attributes, filled by
 * static factories from either Gson LinkedTreeMap maps or org.json data. Each factory creates a
 * fresh Product, sets scalar fields through chained setters that return this, then clears and
 * refills each list. Nested related and recently viewed entries go through buildProductMini, so
 * they carry only summary fields. buildOffline, buildHomeProduct and the Context overload of
 * buildProductMini read "l_image" on tablets and "m_image" otherwise. Every factory catches any
 * exception, prints it and returns the partly filled object instead of failing.
 */
package com.zalsavel.trumpet.Pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalsavel.trumpet.Utilities.Utilities;
import com.zalsavel.trumpet.Views.ImageGallery.ImagePojo;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product {

    /**
     * Public and mutable; the factories clear and refill this list, and getProductImages turns
     * each entry into an ImagePojo.
     */
    public List<ProductImage> images = new ArrayList<ProductImage>();
    /**
     * These fields start as null, so a factory that never sets one, such as build for videoUrl or
     * buildHomeProduct for productsku, leaves its getter returning null.
     */
    private String productid, name, productsku, productprice, productdesp, productimage, productpdf, refrenceurl, videoUrl, visualizerurl;
    private List<Property> properties = new ArrayList<Property>();
    /**
     * related_images, image and zoom_image have void setters; getProductImages reads the images
     * list, not these strings.
     */
    private String related_images = "";
    private String image = "";
    private ArrayList<Product> relatedProducts = new ArrayList<Product>();
    private ArrayList<Product> recentlyViewed = new ArrayList<Product>();
    private String zoom_image = "";
    /**
     * tilesize, finish and color have no initializer: tilesize and finish stay null unless the
     * Context overload of buildProductMini sets them, and color unless buildOffline does.
     */
    private String tilesize;
    private String finish;
    private String color;
    private String categories = "";
    /**
     * is_new starts as null while parent_id and in_wishlist start as "", because each initializer
     * binds only to the variable it follows.
     */
    private String is_new, parent_id = "", in_wishlist = "";
    private String product_url = "";

    /**
     * Kept as text, not a boolean; the JSON factories read it with optString and keep "false" when
     * the key is absent.
     */
    private String show = "false";

    /**
     * Holds only the non-empty "description" strings from the "features" array read by buildJSON
     * or buildOffline.
     */
    private List<String> features = new ArrayList<>();

    /**
     * Gets one Attribute per object in the "variant" array, in array order.
     */
    private List<Attribute> attributes = new ArrayList<>();

    /**
     * Nested arrays must arrive as ArrayLists of LinkedTreeMap, as Gson produces for untyped JSON;
     * any other shape throws ClassCastException, which the catch swallows, so the remaining lists
     * stay empty.
     */
    public static Product build(LinkedTreeMap o) {
        Product product = new Product();
        try {
            // The description comes from "description" here, while buildJSON reads
            // "short_description"; "product_url" fills refrenceurl, not the product_url field.
            product.setProductid(Utilities.getValue(o, "id"))
                    .setName(Utilities.getValue(o, "name"))
                    .setProductsku(Utilities.getValue(o, "sku"))
                    .setProductprice(Utilities.getValue(o, "price"))
                    .setProductdesp(Utilities.getValue(o, "description"))
                    .setProductimage(Utilities.getValue(o, "image"))
                    .setProductpdf(Utilities.getValue(o, "product_pdf"))
                    .setRefrenceurl(Utilities.getValue(o, "product_url"))
                    .setVisualizerurl(Utilities.getValue(o, "visualizer_url"))
                    .setParent_id(Utilities.getValue(o, "parent_id"));

            product.images.clear();
            // A missing "relatedimage" key gives null and leaves the list empty, as an empty array
            // does.
            ArrayList<LinkedTreeMap> imagesMap = (ArrayList<LinkedTreeMap>) o.get("relatedimage");
            if (imagesMap != null)
                for (LinkedTreeMap m : imagesMap) {
                    product.images.add(ProductImage.build(m));
                }
            product.properties.clear();
            ArrayList<LinkedTreeMap> propsMap = (ArrayList<LinkedTreeMap>) o.get("specification");
            if (propsMap != null)
                for (LinkedTreeMap m : propsMap) {
                    product.properties.add(Property.build(m));
                }
            product.relatedProducts.clear();
            ArrayList<LinkedTreeMap> relatedProducts = (ArrayList<LinkedTreeMap>) o.get("relatedproduct");
            if (relatedProducts != null)
                for (LinkedTreeMap m : relatedProducts) {
                    // Related entries use the map-based buildProductMini, so each carries only id,
                    // name, price and image, and its own lists stay empty.
                    product.relatedProducts.add(Product.buildProductMini(m));
                }

        } catch (Exception e) {
            // Any failure stops parsing at that point; fields and list entries set before it are
            // kept, and a Product is still returned, never null.
            e.printStackTrace();
        }
        return product;
    }

    /**
     * Map-based summary builder that sets only id, name, price and image; sku, description and
     * every list keep their defaults.
     */
    public static Product buildProductMini(LinkedTreeMap o) {
        Product product = new Product();
        try {
            product.setProductid(Utilities.getValue(o, "id"))
                    .setName(Utilities.getValue(o, "name"))
                    .setProductprice(Utilities.getValue(o, "price"))
                    .setProductimage(Utilities.getValue(o, "image"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * Full-detail builder for org.json input; context is only passed on to the nested summary
     * builders, which use it to pick tablet or phone images.
     */
    public static Product buildJSON(Object o, Context context) {
        Product product = new Product();
        try {
            // Parses o.toString(), so o may be a JSONObject or a JSON string; id, name, price,
            // short_description, image, pdf_url, product_url and video_url are read with
            // getString, and the first missing one ends parsing, leaving later fields null and
            // every list empty.
            JSONObject object = new JSONObject(o.toString());
            // sku, parent_id, show, product_url and in_wishlist use optString, so a missing key
            // falls back to the given default instead of ending parsing.
            product.setProductid(object.getString("id"))
                    .setName(object.getString("name"))
                    .setProductsku(object.optString("sku", ""))
                    .setProductprice(object.getString("price"))
                    .setProductdesp(object.getString("short_description"))
                    .setProductimage(object.getString("image"))
                    .setProductpdf(object.getString("pdf_url"))
                    .setRefrenceurl(object.getString("product_url"))
                    .setVideoUrl(object.getString("video_url"))
                    .setParent_id(object.optString("parent_id", ""))
                    .setShow(object.optString("show", "false"))
                    .setProduct_url(object.optString("product_url", ""))
                    .setIn_wishlist(object.optString("in_wishlist", ""));

            product.features.clear();
            // Read with get, so "features", "relatedimage" and "specification" must each be
            // present: a missing key throws, the catch ends parsing, and the lists after it stay
            // empty; the later arrays use opt and may be absent.
            Object featuresJsonArr = object.get("features");
            if (featuresJsonArr != null) {
                // A JSON null or any non-array value is skipped without error.
                if (featuresJsonArr instanceof JSONArray) {
                    for (int j = 0; j < ((JSONArray) featuresJsonArr).length(); j++) {
                        // Each element must be an object with a "description" string; empty ones
                        // are dropped, so [{"description":"Matt"},{"description":""}] yields
                        // features ["Matt"].
                        JSONObject jsonObject = (JSONObject) ((JSONArray) featuresJsonArr).get(j);
                        if (!jsonObject.getString("description").isEmpty())
                            product.features.add(jsonObject.getString("description"));
                    }
                }
            }
            product.images.clear();
            Object objectArray = object.get("relatedimage");
            if (objectArray != null) {
                if (objectArray instanceof JSONArray) {
                    for (int j = 0; j < (((JSONArray) objectArray).length()); j++) {
                        // ProductImage.buildJSON catches its own errors, so an entry missing
                        // "zoom_image" still adds an image with image set and zoom_image null.
                        product.images.add(ProductImage.buildJSON((((JSONArray) objectArray).getJSONObject(j))));
                    }
                }
            }
            product.properties.clear();
            Object propertiesObjects = object.get("specification");
            if (propertiesObjects != null) {
                if (propertiesObjects instanceof JSONArray) {
                    for (int j = 0; j < (((JSONArray) propertiesObjects).length()); j++) {
                        // Property.buildJSON catches its own errors, so an entry without "value"
                        // still adds a Property whose val is null.
                        product.properties.add(Property.buildJSON((((JSONArray) propertiesObjects).getJSONObject(j))));
                    }
                }
            }
            product.relatedProducts.clear();
            Object relatedProducts = object.opt("relatedproduct");
            if (relatedProducts != null) {
                if (relatedProducts instanceof JSONArray) {
                    for (int j = 0; j < (((JSONArray) relatedProducts).length()); j++) {
                        // Related and recently viewed entries use the Context overload of
                        // buildProductMini, so their images follow the device's l_image or m_image
                        // choice.
                        product.relatedProducts.add(Product.buildProductMini((((JSONArray) relatedProducts).getJSONObject(j)), context));
                    }
                }
            }
            product.recentlyViewed.clear();
            Object recentlyViewed = object.opt("recently_viewed");
            if (recentlyViewed != null) {
                if (recentlyViewed instanceof JSONArray) {
                    for (int j = 0; j < (((JSONArray) recentlyViewed).length()); j++) {
                        product.recentlyViewed.add(Product.buildProductMini((((JSONArray) recentlyViewed).getJSONObject(j)), context));
                    }
                }
            }
            product.getAttributes().clear();
            Object attributes = object.opt("variant");
            if (attributes != null) {
                if (attributes instanceof JSONArray) {
                    for (int j = 0; j < (((JSONArray) attributes).length()); j++) {
                        // Each variant object is handed whole to the Attribute constructor.
                        product.getAttributes().add(new Attribute((((JSONArray) attributes).getJSONObject(j))));
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed; callers get a Product whose later fields may be null and
            // whose lists may be partly filled.
            e.printStackTrace();
        }
        return product;
    }

    /**
     * Builds from product JSON that carries per-device image keys, color and subcategory_id;
     * unlike buildJSON it sets no sku, description or in_wishlist.
     */
    public static Product buildOffline(Object o, Context context) {
        Product product = new Product();
        try {
            JSONObject object = new JSONObject(o.toString());
            // Tablets read "l_image" and other devices "m_image"; both branches set the same
            // fields, so a new field must be added to each, and categories takes the raw
            // "subcategory_id" text.
            if (Utilities.isTabletDevice(context))
                product.setProductid(object.getString("id"))
                        .setName(object.getString("name"))
                        .setProductprice(object.getString("price"))
                        .setProductimage(object.getString("l_image"))
                        .setProductpdf(object.getString("pdf_url"))
                        .setRefrenceurl(object.getString("product_url"))
                        .setVideoUrl(object.getString("video_url"))
                        .setColor(object.getString("color"))
                        .setCategories(object.getString("subcategory_id"))
                        .setParent_id(object.optString("parent_id", ""))
                        .setShow(object.optString("show", "false"))
                        .setProduct_url(object.optString("product_url", ""));
            else
                product.setProductid(object.getString("id"))
                        .setName(object.getString("name"))
                        .setProductprice(object.getString("price"))
                        .setProductimage(object.getString("m_image"))
                        .setProductpdf(object.getString("pdf_url"))
                        .setRefrenceurl(object.getString("product_url"))
                        .setVideoUrl(object.getString("video_url"))
                        .setColor(object.getString("color"))
                        .setCategories(object.getString("subcategory_id"))
                        .setShow(object.optString("show", "false"))
                        .setParent_id(object.optString("parent_id", ""))
                        .setProduct_url(object.optString("product_url", ""));

            product.features.clear();
            // Unlike buildJSON, every array here, features included, is read with opt, so a
            // missing key leaves only that list empty.
            Object featuresJsonArr = object.opt("features");
            if (featuresJsonArr != null) {
                if (featuresJsonArr instanceof JSONArray) {
                    for (int j = 0; j < ((JSONArray) featuresJsonArr).length(); j++) {
                        JSONObject jsonObject = (JSONObject) ((JSONArray) featuresJsonArr).get(j);
                        if (!jsonObject.getString("description").isEmpty())
                            product.features.add(jsonObject.getString("description"));
                    }
                }
            }
            product.images.clear();
            Object objectArray = object.opt("relatedimage");
            if (objectArray != null) {
                if (objectArray instanceof JSONArray) {
                    for (int j = 0; j < (((JSONArray) objectArray).length()); j++) {
                        product.images.add(ProductImage.buildJSON(((JSONArray) objectArray).getJSONObject(j)));
                    }
                }
            }
            product.properties.clear();
            Object propertiesObjects = object.opt("specification");
            if (propertiesObjects != null) {
                if (propertiesObjects instanceof JSONArray) {
                    for (int j = 0; j < (((JSONArray) propertiesObjects).length()); j++) {
                        product.properties.add(Property.buildJSON(((JSONArray) propertiesObjects).getJSONObject(j)));
                    }
                }
            }
            product.relatedProducts.clear();
            Object relatedProducts = object.opt("relatedproduct");
            if (relatedProducts != null) {
                if (relatedProducts instanceof JSONArray) {
                    for (int j = 0; j < (((JSONArray) relatedProducts).length()); j++) {
                        product.relatedProducts.add(Product.buildProductMini(((JSONArray) relatedProducts).getJSONObject(j), context));
                    }
                }
            }
            product.recentlyViewed.clear();
            Object recentlyViewed = object.opt("recently_viewed");
            if (recentlyViewed != null) {
                if (recentlyViewed instanceof JSONArray) {
                    for (int j = 0; j < (((JSONArray) recentlyViewed).length()); j++) {
                        product.recentlyViewed.add(Product.buildProductMini((((JSONArray) recentlyViewed).getJSONObject(j)), context));
                    }
                }
            }
            // getAttributes returns the live list, so clearing and adding through it changes this
            // product directly.
            product.getAttributes().clear();
            Object attributes = object.opt("variant");
            if (attributes != null) {
                if (attributes instanceof JSONArray) {
                    for (int j = 0; j < (((JSONArray) attributes).length()); j++) {
                        product.getAttributes().add(new Attribute((((JSONArray) attributes).getJSONObject(j))));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * Mini JSON builder. Only specifications are filled among the lists. tile_size, finish, is_new,
     * in_wishlist and sku default to "".
     */
    public static Product buildProductMini(Object o, Context context) {
        Product product = new Product();
        try {
            JSONObject object = new JSONObject(o.toString());

            // id, name, price and the device image key are required; if one is missing, the catch
            // skips the rest, so sku and refrenceurl stay null and properties stays empty.
            if (Utilities.isTabletDevice(context))
                product.setProductid(object.getString("id"))
                        .setName(object.getString("name"))
                        .setProductprice(object.getString("price"))
                        .setProductimage(object.getString("l_image"))
                        .setTilesize(object.optString("tile_size", ""))
                        .setFinish(object.optString("finish", ""))
                        .setIs_new(object.optString("is_new", ""))
                        .setParent_id(object.optString("parent_id", ""))
                        .setProduct_url(object.optString("product_url", ""))
                        .setIn_wishlist(object.optString("in_wishlist", ""));
            else
                product.setProductid(object.getString("id"))
                        .setName(object.getString("name"))
                        .setProductprice(object.getString("price"))
                        .setProductimage(object.getString("m_image"))
                        .setTilesize(object.optString("tile_size", ""))
                        .setFinish(object.optString("finish", ""))
                        .setIs_new(object.optString("is_new", ""))
                        .setParent_id(object.optString("parent_id", ""))
                        .setProduct_url(object.optString("product_url", ""))
                        .setIn_wishlist(object.optString("in_wishlist", ""));
            // Runs after the chain because refrenceurl is copied from product_url, which optString
            // has already set to the value or to ""; for {"product_url":"p"} both getters return
            // "p".
            product.setProductsku(object.optString("sku", "")).setRefrenceurl(product.getProduct_url());
            product.properties.clear();
            Object propertiesObjects = object.opt("specification");
            if (propertiesObjects != null) {
                if (propertiesObjects instanceof JSONArray) {
                    for (int j = 0; j < (((JSONArray) propertiesObjects).length()); j++) {
                        product.properties.add(Property.buildJSON(((JSONArray) propertiesObjects).getJSONObject(j)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * Takes a JSONObject directly instead of parsing toString; only id, name and the device image
     * key are required, while price and parent_id default to "".
     */
    public static Product buildHomeProduct(JSONObject object, Context context) {
        Product product = new Product();
        try {
            // setImage returns void, so it must stay last in each chain; optString("image") yields
            // "" when the key is missing.
            if (Utilities.isTabletDevice(context))
                product.setProductid(object.getString("id"))
                        .setName(object.getString("name"))
                        .setProductimage(object.getString("l_image"))
                        .setProductprice(object.optString("price", ""))
                        .setParent_id(object.optString("parent_id", ""))
                        .setImage(object.optString("image"));
            else
                product.setProductid(object.getString("id"))
                        .setName(object.getString("name"))
                        .setProductimage(object.getString("m_image"))
                        .setProductprice(object.optString("price", ""))
                        .setParent_id(object.optString("parent_id", ""))
                        .setImage(object.optString("image"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    public String getShow() {
        return show;
    }

    public Product setShow(String show) {
        this.show = show;
        return this;
    }

    /**
     * Returns the live list, not a copy; the JSON factories clear and fill it through this getter.
     */
    public List<Attribute> getAttributes() {
        return attributes;
    }

    public Product setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
        return this;
    }

    public List<String> getFeatures() {
        return features;
    }

    /**
     * Replaces the list reference; unlike most setters here it returns void and cannot be chained.
     */
    public void setFeatures(List<String> features) {
        this.features = features;
    }

    public String getProduct_url() {
        return product_url;
    }

    public Product setProduct_url(String product_url) {
        this.product_url = product_url;
        return this;
    }

    /**
     * Reads the same name field as getName, and setProductName writes that field too.
     */
    public String getProductName() {
        return name;
    }

    public Product setProductName(String product_name) {
        this.name = product_name;
        return this;
    }

    public String getColor() {
        return color;
    }

    public Product setColor(String color) {
        this.color = color;
        return this;
    }

    public String getCategories() {
        return categories;
    }

    public Product setCategories(String categories) {
        this.categories = categories;
        return this;
    }

    public String getIn_wishlist() {
        return in_wishlist;
    }

    public Product setIn_wishlist(String in_wishlist) {
        this.in_wishlist = in_wishlist;
        return this;
    }

    public String getIs_new() {
        return is_new;
    }

    public Product setIs_new(String is_new) {
        this.is_new = is_new;
        return this;
    }

    public String getParent_id() {
        return parent_id;
    }

    public Product setParent_id(String parent_id) {
        this.parent_id = parent_id;
        return this;
    }

    /**
     * Returns the live list; the setter takes an ArrayList although the getter exposes a List.
     */
    public List<Product> getRecentlyViewed() {
        return recentlyViewed;
    }

    public Product setRecentlyViewed(ArrayList<Product> recentlyViewed) {
        this.recentlyViewed = recentlyViewed;
        return this;
    }

    public String getTilesize() {
        return tilesize;
    }

    public Product setTilesize(String tilesize) {
        this.tilesize = tilesize;
        return this;
    }

    public String getFinish() {
        return finish;
    }

    public Product setFinish(String finish) {
        this.finish = finish;
        return this;
    }

    public List<Product> getRelatedProducts() {
        return relatedProducts;
    }

    public Product setRelatedProducts(ArrayList<Product> relatedProducts) {
        this.relatedProducts = relatedProducts;
        return this;
    }

    public String getImage() {
        return image;
    }

    /**
     * Void setter; buildHomeProduct is the only factory that fills this field.
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * No factory sets this field; it changes only through setZoomImage.
     */
    public String getZoomImage() {
        return zoom_image;
    }

    public void setZoomImage(String zoom_image) {
        this.zoom_image = zoom_image;
    }

    /**
     * No factory sets this field; it stays "" unless setRelatedImages is called.
     */
    public String getRelatedImages() {
        return related_images;
    }

    public void setRelatedImages(String related_images) {
        this.related_images = related_images;
    }

    public List<ProductImage> getImages() {
        return images;
    }

    public Product setImages(List<ProductImage> images) {
        this.images = images;
        return this;
    }

    public String getProductimage() {
        return productimage;
    }

    public Product setProductimage(String productimage) {
        this.productimage = productimage;
        return this;
    }

    /**
     * Filled from "product_url" by build, buildJSON and buildOffline, and copied from product_url
     * by the Context overload of buildProductMini.
     */
    public String getRefrenceurl() {
        return refrenceurl;
    }

    public Product setRefrenceurl(String refrenceurl) {
        this.refrenceurl = refrenceurl;
        return this;
    }

    public String getProductid() {
        return productid;
    }

    public Product setProductid(String productid) {
        this.productid = productid;
        return this;
    }

    public String getName() {
        return name;
    }

    public Product setName(String name) {
        this.name = name;
        return this;
    }

    public String getProductsku() {
        return productsku;
    }

    public Product setProductsku(String productsku) {
        this.productsku = productsku;
        return this;
    }

    public String getProductprice() {
        return productprice;
    }

    public Product setProductprice(String productprice) {
        this.productprice = productprice;
        return this;
    }

    public String getProductdesp() {
        return productdesp;
    }

    public Product setProductdesp(String productdesp) {
        this.productdesp = productdesp;
        return this;
    }

    public String getProductpdf() {
        return productpdf;
    }

    public Product setProductpdf(String productpdf) {
        this.productpdf = productpdf;
        return this;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Product setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    /**
     * Builds a new list on each call, one ImagePojo per entry in images, in order, with thumb from
     * image and image from zoom_image; an entry (a.jpg, a_z.jpg) becomes thumb a.jpg and image
     * a_z.jpg.
     */
    public ArrayList<ImagePojo> getProductImages() {
        ArrayList<ImagePojo> list = new ArrayList<>();
        for (ProductImage image : images) {
            list.add(new ImagePojo().setThumb(image.image).setImage(image.zoom_image));
        }
        return list;
    }

    public String getVisualizerurl() {
        return visualizerurl;
    }

    public Product setVisualizerurl(String visualizerurl) {
        this.visualizerurl = visualizerurl;
        return this;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public Product setProperties(List<Property> properties) {
        this.properties = properties;
        return this;
    }

    /**
     * One specification row, kept as a label/value pair of strings.
     */
    public static class Property {
        private String key, val;

        /**
         * Calls toString on the map values, so a Gson number such as 2 becomes "2.0"; a missing
         * "label" throws before either setter runs, leaving key and val null, while a missing
         * "value" leaves only val null.
         */
        public static Property build(LinkedTreeMap o) {
            Property property = new Property();
            try {
                property.setKey(o.get("label").toString())
                        .setVal(o.get("value").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return property;
        }


        /**
         * Same mapping as build but for org.json input; {"label":"Size","value":"60x60"} gives key
         * "Size" and val "60x60".
         */
        public static Property buildJSON(Object o) {
            Property property = new Property();
            try {
                JSONObject object = new JSONObject(o.toString());
                property.setKey(object.getString("label"))
                        .setVal(object.getString("value"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return property;
        }


        public String getKey() {
            return key;
        }

        public Property setKey(String key) {
            this.key = key;
            return this;
        }

        public String getVal() {
            return val;
        }

        public Property setVal(String val) {
            this.val = val;
            return this;
        }
    }

    /**
     * Pair of image strings that can be written into an Android Parcel and rebuilt through
     * CREATOR.
     */
    public static class ProductImage implements Parcelable {

        /**
         * Parcelable requires this static CREATOR; createFromParcel delegates to the Parcel
         * constructor and newArray allocates typed arrays.
         */
        public static final Creator<ProductImage> CREATOR = new Creator<ProductImage>() {
            @Override
            public ProductImage createFromParcel(Parcel in) {
                return new ProductImage(in);
            }

            @Override
            public ProductImage[] newArray(int size) {
                return new ProductImage[size];
            }
        };
        private String image, zoom_image;

        /**
         * A missing "image" leaves both fields null, while a missing "zoom_image" leaves only
         * zoom_image null, since the first setter has already run.
         */
        public static ProductImage build(LinkedTreeMap o) {
            ProductImage image = new ProductImage();
            try {
                image.setImage(o.get("image").toString())
                        .setZoom_image(o.get("zoom_image").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }


        public static ProductImage buildJSON(Object o) {
            ProductImage image = new ProductImage();
            try {
                JSONObject object = new JSONObject(o.toString());
                image.setImage(object.getString("image"))
                        .setZoom_image(object.getString("zoom_image"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }


        public String getImage() {
            return image;
        }

        public ProductImage setImage(String image) {
            this.image = image;
            return this;
        }

        public String getZoom_image() {
            return zoom_image;
        }

        public ProductImage setZoom_image(String zoom_image) {
            this.zoom_image = zoom_image;
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order, image then zoom_image, must match the read order in the Parcel
            // constructor or the two values come back swapped.
            dest.writeString(this.image);
            dest.writeString(this.zoom_image);
        }

        public ProductImage() {
        }

        protected ProductImage(Parcel in) {
            this.image = in.readString();
            this.zoom_image = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 means no special objects such as file descriptors are flattened into the Parcel.
            return 0;
        }
    }

}
