/*
 * Holds a product comparison as parallel lists, where position i in each list describes the i-th
 * product. Each specification row carries its own list of values, one per product. build fills
 * every list from a same-named JSON array through the live lists returned by the getters.
 */
package com.zalsavel.trumpet.Pojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Compare {
    private List<String> id = new ArrayList<>();
    private List<String> name = new ArrayList<>();
    private List<String> image = new ArrayList<>();
    private List<String> sku = new ArrayList<>();
    private List<String> price = new ArrayList<>();
    private List<String> is_new = new ArrayList<>();
    private List<Specification> specification = new ArrayList<>();

    /**
     * Every array is optional, and a missing one leaves its list empty. Lists are filled on their
     * own, and nothing checks that they end up the same length. The arrays are read in a fixed
     * order, so an exception stops every later one. For example, a failure while reading "price"
     * leaves is_new and specification empty but keeps id, name, image and sku.
     */
    public static Compare build(JSONObject pJsonObject) {
        Compare compare = new Compare();
        try {
            JSONArray ids = pJsonObject.optJSONArray("id"),
                    names = pJsonObject.optJSONArray("name"),
                    images = pJsonObject.optJSONArray("image"),
                    skus = pJsonObject.optJSONArray("sku"),
                    prices = pJsonObject.optJSONArray("price"),
                    is_news = pJsonObject.optJSONArray("is_new"),
                    specifications = pJsonObject.optJSONArray("specification");

            if(ids != null)
                for(int x = 0; x < ids.length(); x++)
                    compare.getId().add(ids.getString(x));

            if(names != null)
                for(int x = 0; x < names.length(); x++)
                    compare.getName().add(names.getString(x));

            if(images != null)
                for(int x = 0; x < images.length(); x++)
                    compare.getImage().add(images.getString(x));

            if(skus != null)
                for(int x = 0; x < skus.length(); x++)
                    compare.getSku().add(skus.getString(x));

            if(prices != null)
                for(int x = 0; x < prices.length(); x++)
                    compare.getPrice().add(prices.getString(x));

            if(is_news != null)
                for(int x = 0; x < is_news.length(); x++)
                    compare.getIs_new().add(is_news.getString(x));

            // Each specification is parsed under its own try/catch, so a bad entry still adds a
            // partly filled Specification. A non-object element throws here instead and ends the
            // loop.
            if(specifications != null)
                for(int x = 0; x < specifications.length(); x++)
                    compare.getSpecification().add(Specification.build(specifications.getJSONObject(x)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return compare;
    }

    public List<String> getId() {
        return id;
    }

    public Compare setId(List<String> id) {
        this.id = id;
        return this;
    }

    public List<String> getName() {
        return name;
    }

    public Compare setName(List<String> name) {
        this.name = name;
        return this;
    }

    public List<String> getImage() {
        return image;
    }

    public Compare setImage(List<String> image) {
        this.image = image;
        return this;
    }

    public List<String> getSku() {
        return sku;
    }

    public Compare setSku(List<String> sku) {
        this.sku = sku;
        return this;
    }

    public List<String> getPrice() {
        return price;
    }

    public Compare setPrice(List<String> price) {
        this.price = price;
        return this;
    }

    public List<String> getIs_new() {
        return is_new;
    }

    public Compare setIs_new(List<String> is_new) {
        this.is_new = is_new;
        return this;
    }

    public List<Specification> getSpecification() {
        return specification;
    }

    /**
     * The setters replace a list rather than copying into it, so later changes to the passed list
     * show through the getters.
     */
    public Compare setSpecification(List<Specification> specification) {
        this.specification = specification;
        return this;
    }

    /**
     * One comparison row: key, name and type describe the attribute, and value holds one entry per
     * compared product.
     */
    public static class Specification {
        private String key, name, type;
        private List<String> value = new ArrayList<>();

        /**
         * key, name and type are required in that order, and a missing one skips the rest,
         * including the values. "value" is optional and leaves the list empty when absent.
         */
        public static Specification build(JSONObject pJsonObject) {
            Specification specification = new Specification();
            try {
                specification.setKey(pJsonObject.getString("key"))
                        .setName(pJsonObject.getString("name"))
                        .setType(pJsonObject.getString("type"));
                JSONArray values = pJsonObject.optJSONArray("value");
                if(values != null)
                    for(int x = 0; x < values.length(); x++)
                        specification.getValue().add(values.getString(x));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return specification;
        }

        public String getKey() {
            return key;
        }

        public Specification setKey(String key) {
            this.key = key;
            return this;
        }

        public String getName() {
            return name;
        }

        public Specification setName(String name) {
            this.name = name;
            return this;
        }

        public String getType() {
            return type;
        }

        public Specification setType(String type) {
            this.type = type;
            return this;
        }

        public List<String> getValue() {
            return value;
        }

        public Specification setValue(List<String> value) {
            this.value = value;
            return this;
        }
    }
}
