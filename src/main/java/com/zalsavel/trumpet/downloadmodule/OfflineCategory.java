/*
 * Turns a JSON payload into lists of Category and Product objects, then gathers the remote image
 * addresses those products use. build reads the optional "category" and "products" arrays, giving
 * each category the parent and each product the context. A parse error ends parsing, and build
 * returns whatever was added before it. getDownloadAssets collects each valid image address and
 * rewrites the product's field to a local path from Utilities.getDownloadPath. Afterwards the
 * products point at local paths, while the returned list keeps the original addresses.
 */
package com.zalsavel.trumpet.downloadmodule;

import android.content.Context;

import com.zalsavel.trumpet.Pojo.Category;
import com.zalsavel.trumpet.Pojo.Product;
import com.zalsavel.trumpet.Utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineCategory {
    private List<Category> categories = new ArrayList<>();
    private List<Product> products = new ArrayList<>();
    private Context context;
    List<String> downloadedAssets = new ArrayList<>();

    public static OfflineCategory build(String data, Category parent, Context context) {

        OfflineCategory offlineCategory = new OfflineCategory();
        offlineCategory.context = context;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optJSONArray yields null for a missing or non-array key, so either list may stay
            // empty.
            JSONArray categoryArray = jsonObject.optJSONArray("category");
            JSONArray productArray = jsonObject.optJSONArray("products");

            if (categoryArray != null)
                for (int categoryIndex = 0; categoryIndex < categoryArray.length(); categoryIndex++) {
                    offlineCategory.getCategories().add(Category.buildOffline(categoryArray.getJSONObject(categoryIndex), parent));
                }

            if (productArray != null)
                for (int productsIndex = 0; productsIndex < productArray.length(); productsIndex++) {
                    offlineCategory.getProducts().add(Product.buildOffline(productArray.getJSONObject(productsIndex), context));
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offlineCategory;
    }

    public List<String> getDownloadAssets(Context context) {
        // A set drops duplicates, so two products sharing one image address give a single entry;
        // the list order follows the set, not the products.
        Set<String> assets = new HashSet<>();
        for (Product product : getProducts()) {
            if (Utilities.checkValidity(product.getZoomImage())) {
                assets.add(product.getZoomImage());
                // The address is saved before the field is overwritten with the local path built
                // from it and the product id.
                product.setZoomImage(Utilities.getDownloadPath(context, product.getZoomImage(), product.getProductid()));
            }
            if (Utilities.checkValidity(product.getProductimage())) {
                assets.add(product.getProductimage());
                product.setProductimage(Utilities.getDownloadPath(context, product.getProductimage(), product.getProductid()));
            }
            for (Product.ProductImage productImage : product.images) {
                if (Utilities.checkValidity(productImage.getImage())) {
                    assets.add(productImage.getImage());
                    productImage.setImage(Utilities.getDownloadPath(context, productImage.getImage(), product.getProductid()));
                }
                if (Utilities.checkValidity(productImage.getZoom_image())) {
                    assets.add(productImage.getZoom_image());
                    productImage.setZoom_image(Utilities.getDownloadPath(context, productImage.getZoom_image(), product.getProductid()));
                }
            }
            Utilities.ShowMessages(getProducts().size() + "-----------" + getProducts().indexOf(product));
        }
        // Clearing and refilling keeps the same list object, so a list fetched earlier through
        // getDownloadedAssets sees the new contents.
        downloadedAssets.clear();
        downloadedAssets.addAll(Arrays.asList(assets.toArray(new String[]{})));
        return downloadedAssets;
    }

    public List<String> getDownloadedAssets() {
        return downloadedAssets;
    }

    /**
     * The setters replace the list outright and return this so calls can be chained.
     */
    public OfflineCategory setDownloadedAssets(List<String> downloadedAssets) {
        this.downloadedAssets = downloadedAssets;
        return this;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public OfflineCategory setCategories(List<Category> categories) {
        this.categories = categories;
        return this;
    }

    public List<Product> getProducts() {
        return products;
    }

    public OfflineCategory setProducts(List<Product> products) {
        this.products = products;
        return this;
    }
}
