/*
 * Keeps an on-device SQLite copy of a catalogue and of notifications: categories, products with
 * their images, features and category links, attributes and options shared between product
 * variants, and received notifications. A single shared instance holds one SQLiteHelper. Methods
 * without a database parameter open a connection from it, run their query or writes, and close it
 * in finally. Overloads that take a SQLiteDatabase work on the caller's connection and close only
 * their own cursor, so the write paths can call them inside one open transaction. Writes replace
 * data: rows stored under an id are deleted and then inserted again. Exceptions are mostly caught
 * and printed or ignored, so callers see false, empty lists, null or partly filled objects
 * instead.
 */
package com.zalsavel.trumpet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalsavel.trumpet.Pojo.Attribute;
import com.zalsavel.trumpet.Pojo.Category;
import com.zalsavel.trumpet.Pojo.Notification;
import com.zalsavel.trumpet.Pojo.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLiteHandler is a bridge between the SQLite database and an app as it has access to setter methods that write the data into the SQLite.
 * It allows access to the user applications private data base.
 */

public class SQLiteHandler implements DBConstants
{

    /**
     * Created lazily by getHandler and then reused, so every caller shares the same helper and its
     * database file.
     */
    private static SQLiteHandler INSTANCE = null;

    private Context context = null;
    private SQLiteHelper helper = null;

    /**
     * The first call stores the given context and builds the helper from DB_NAME and DB_VERSION in
     * DBConstants. Later calls ignore their context argument and return the existing instance
     * unchanged.
     */
    public static SQLiteHandler getHandler(Context context)
    {
        if(INSTANCE == null)
        {
            INSTANCE = new SQLiteHandler();
            INSTANCE.context = context;
            INSTANCE.helper = new SQLiteHelper(context, DB_NAME, null, DB_VERSION);
        }

        return INSTANCE;
    }

    /**
     * Method {@code CloseConnection} closes the sqlite connection.
     * @param database SQLite database
     * @param cursor Cursor
     */
    private void CloseConnection(SQLiteDatabase database, Cursor cursor)
    {
        // Either argument may be null. Methods that received a connection from their caller pass
        // null for the database, so that connection and any transaction open on it stay usable
        // after the helper returns.
        if(cursor != null)
            cursor.close();

        if(database != null)
            database.close();
    }

    /**
     * Method {@code isCategoryExists} checks whether category already exists or not. It returns true if exists otherwise false.
     * @param database SQLite database
     * @param category Category
     * @return boolean value
     */
    public boolean isCategoryExists(SQLiteDatabase database, Category category)
    {
        // Runs on the caller's connection and closes only the cursor. A failed query counts as
        // "not found". The finally block still runs when one of the early returns exits.
        Cursor cursor = null;

        try
        {
            cursor = database.query("tblCategory", null, "id=?",
                    new String[]{ category.getId() }, null, null, null);

            if (cursor == null)
                return false;
            else if (cursor.getCount() <= 0)
                return false;
        }
        catch (Exception ex)
        {
            return false;
        }
        finally
        {
            CloseConnection(null, cursor);
        }

        return true;
    }


    /**
     * Method {@code isCategoryExists} checks whether category already exists or not. It returns true if exists otherwise false.
     * @param id  Category Id
     * @return boolean value
     */
    public boolean isCategoryExists(String id)
    {
        boolean result = false;
        // Opens its own readable connection and closes it together with the cursor. Any exception
        // leaves result false.
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = null;

        try
        {
            cursor = database.query("tblCategory", null, "id=?",
                    new String[]{ id }, null, null, null);

            if(cursor != null)
            {
                if (cursor.getCount() > 0)
                    result = true;
            }
        }
        catch (Exception ex)
        {
            result = false;
        }
        finally
        {
            CloseConnection(database, cursor);
        }

        return result;
    }

    /**
     * Method {@code deleteCategory} deletes category from database based on category id and parent id.
     * @param database SQLite database
     * @param id  Category Id
     */
    public void deleteCategory(SQLiteDatabase database, String id)
    {
        // Matches the row with this id and every row whose parent_id equals it, so direct
        // subcategories go too. Deeper levels are not matched. No try block: exceptions reach the
        // caller, which can then roll back its transaction.
        database.delete("tblCategory", "id=? or parent_id=?",
                new String[]{ id, id });

    }

    /**
     * Method {@code deleteCategory} deletes category from database based on category id and parent id.
     * @param id  Category Id
     */
    public void deleteCategory(String id)
    {
        // Runs without a transaction. The single delete commits on its own, and a failure is only
        // printed.
        SQLiteDatabase database = helper.getWritableDatabase();

        try
        {
            database.delete("tblCategory", "id=? or parent_id=?",
                    new String[]{ id, id });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            CloseConnection(database, null);
        }

    }



    /**
     * Method {@code addCategory}  adds category to the database.
     * @param category  Category object
     */
    public void addCategory(Category category)
    {

        SQLiteDatabase database = helper.getWritableDatabase();

        try
        {
            // Groups the delete and the insert in one transaction. If insertOrThrow throws,
            // setTransactionSuccessful is skipped, and endTransaction in finally rolls back the
            // delete as well.
            database.beginTransaction();

            // Replacing an existing category also removes its direct children. For example, if
            // rows 5 and 7 (parent 5) are stored and category 5 is added again, only the new row 5
            // remains.
            if(isCategoryExists(database, category))
            {
                deleteCategory(database, category.getId());
            }

            ContentValues values = new ContentValues();
            values.put("id", category.getId());
            values.put("name", category.getName());
            values.put("parent_id", category.getParentId());

            database.insertOrThrow("tblCategory", null, values);

            database.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            database.endTransaction();
            CloseConnection(database, null);
        }
    }


    /**
     * Method {@code addCategory} adds list of categories into the database.
     * @param category  Category
     */
    public void addCategory(List<Category> category)
    {
        SQLiteDatabase database = helper.getWritableDatabase();

        try
        {
            // One transaction covers the whole list, so a single failing insert rolls back every
            // category in it. The existence check sees rows inserted earlier in the same loop. A
            // stored parent that comes after its children in the list therefore deletes those
            // freshly inserted children, which makes list order matter.
            database.beginTransaction();
            for(Category c : category)
            {
                if(isCategoryExists(database, c))
                {
                    deleteCategory(database, c.getId());
                }

                ContentValues values = new ContentValues();
                values.put("id", c.getId());
                values.put("name", c.getName());
                values.put("parent_id", c.getParentId());
                database.insertOrThrow("tblCategory", null, values);
            }
            database.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            database.endTransaction();
            CloseConnection(database, null);
        }
    }

    /**
     * Method {@code getCategories} retrieves all categories from the database.
     * @return List of categories
     */
    public List<Category> getCategories()
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = null;
        List<Category> categoryList = new ArrayList<>();

        try
        {
            // With no selection the query returns every row of tblCategory, in no guaranteed
            // order.
            cursor = database.query("tblCategory", null, null, null, null, null, null);

            // Checking the count first keeps the do-while loop from reading a row of an empty
            // cursor. If a column lookup throws, the catch keeps the categories built so far.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Category category = new Category();
                    category.setId(cursor.getString(cursor.getColumnIndexOrThrow("id"))).
                            setName(cursor.getString(cursor.getColumnIndexOrThrow("name"))).
                            setParentId(cursor.getString(cursor.getColumnIndexOrThrow("parent_id")));

                    categoryList.add(category);

                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            CloseConnection(database, cursor);
        }

        return categoryList;
    }


    /**
     * Method {@code getCategories} returns sub categories from database.
     * @param parentId  Category ID
     * @return List of categories
     */

    public List<Category> getCategories(String parentId)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = null;
        List<Category> categoryList = new ArrayList<>();

        try
        {
            // Only direct children of parentId are returned, not the parent row itself or deeper
            // descendants.
            cursor = database.query("tblCategory", null, "parent_id=?",
                    new String[]{ parentId }, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Category category = new Category();
                    category.setId(cursor.getString(cursor.getColumnIndexOrThrow("id"))).
                            setName(cursor.getString(cursor.getColumnIndexOrThrow("name"))).
                            setParentId(cursor.getString(cursor.getColumnIndexOrThrow("parent_id")));

                    categoryList.add(category);

                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            CloseConnection(database, cursor);
        }

        return categoryList;
    }



    /****************************************** MultiCategory Handling *********************************/

    public String getCategoryProductId(SQLiteDatabase database, String parentId)
    {
        // Falls back to an empty string when no row matches or the query fails.
        String productId = "";
        Cursor cur = null;
        try
        {
            // Returns the product id from the first map row whose category is parentId itself or
            // one of its direct children. There is no ORDER BY, so which matching row comes first
            // is up to SQLite. Works on the caller's connection and closes only the cursor.
            String selectQuery = "select id from tblProdCatMap where catId in " +
                    "(select id from tblCategory where id =? or parent_id = ?)";
            cur = database.rawQuery(selectQuery, new String[]{ parentId, parentId });
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                productId = cur.getString(cur.getColumnIndexOrThrow("id"));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            CloseConnection(null, cur);
        }
        return productId;
    }

    /****************************************** Product Handling *********************************/

    /**
     * Method {@code isProductExists} holds the information regarding product.
     * @param database SQLite database
     * @param product Product
     * @return boolean value
     */
    public boolean isProductExists(SQLiteDatabase database, Product product)
    {
        // Same pattern as the category check: the caller's connection, only the cursor closed, and
        // false for a missing row or a failed query.
        Cursor cursor = null;

        try
        {
            cursor = database.query("tblProduct", null, "id=?",
                    new String[]{ product.getProductid() }, null, null, null);

            if (cursor == null)
                return false;
            else if (cursor.getCount() <= 0)
                return false;
        }
        catch (Exception ex)
        {
            return false;
        }
        finally
        {
            CloseConnection(null, cursor);
        }

        return true;
    }

    /**
     * Method {@code isProductExists} checks the product exists or not if exist then return true otherwise false.
     * @param id Product Id
     * @return boolean value
     */
    public boolean isProductExists(String id)
    {
        // Opens and closes its own connection. Empty results, a null cursor and exceptions all
        // give false.
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = null;

        try
        {
            cursor = database.query("tblProduct", null, "id=?",
                    new String[]{ id }, null, null, null);

            if (cursor == null || cursor.getCount() <= 0)
                return false;
        }
        catch (Exception ex)
        {
            return false;
        }
        finally
        {
            CloseConnection(database, cursor);
        }

        return true;
    }

    /**
     * Method {@code deleteProduct} holds the information and deletes sqlite database tables like product, related images and features based on product Id.
     * @param database SQLite database
     * @param id Product Id
     */

    public void deleteProduct(SQLiteDatabase database, String id)
    {
        // Removes the product row plus its related-image and feature rows, all keyed by the same
        // product id. No try block, so a failure propagates to the caller's transaction handling.
        database.delete("tblProduct", "id=?", new String[]{ id });
        database.delete("tblRelatedImage", "id=?", new String[]{ id });
        database.delete("tblFeatures", "id=?", new String[]{ id });
    }

    /**
     * Runs the same three deletes on its own connection without a transaction, so each delete
     * commits separately. If a later delete throws, the earlier ones stay applied.
     */
    public void deleteProduct(String id)
    {
        SQLiteDatabase database = helper.getWritableDatabase();

        try
        {
            database.delete("tblProduct", "id=?", new String[]{ id });
            database.delete("tblRelatedImage", "id=?", new String[]{ id });
            database.delete("tblFeatures", "id=?", new String[]{ id });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            CloseConnection(database, null);
        }

    }

    /**
     * Method {@code addProduct} holds the information and writes everything into device sql database.
     * @param product Product
     */
    public void addProduct(Product product)
    {
        SQLiteDatabase database = helper.getWritableDatabase();

        try
        {
            // Clears any stored rows for this product id first, so inserting again acts as a
            // replace. Everything up to setTransactionSuccessful commits or rolls back together.
            database.beginTransaction();

            deleteProduct(database, product.getProductid());

            ContentValues values = new ContentValues();
            values.put("id", product.getProductid());
            values.put("name", product.getName());
            values.put("sku", product.getProductsku());
            values.put("product_url", product.getProduct_url());
            values.put("pdf_url", product.getProductpdf());
            values.put("video_url", product.getVideoUrl());
            values.put("color", product.getColor());
            values.put("price", product.getProductprice());
            values.put("short_description", product.getProductdesp());
            values.put("image", product.getImage());
            values.put("zoom_image", product.getZoomImage());
            // subcategory_id stores the product's categories string exactly as given. It is not
            // split into map rows here.
            values.put("subcategory_id", product.getCategories());
            values.put("parent_id", product.getParent_id());

            // insertOrThrow throws instead of returning -1. The child rows below are written only
            // when the returned row id is positive.
            long id = database.insertOrThrow("tblProduct", null, values);
            if(id > 0)
            {
                // A null image or feature list throws here. The catch then skips
                // setTransactionSuccessful, so the earlier delete is rolled back as well.
                List<Product.ProductImage> images = product.getImages();
                int size = images.size();
                for(int i=0; i < size; i++)
                {
                    values.clear();
                    values.put("id", product.getProductid());
                    values.put("image", images.get(i).getImage());
                    values.put("zoom_image", images.get(i).getZoom_image());
                    database.insertOrThrow("tblRelatedImage", null, values);
                }

                List<String> features = product.getFeatures();
                size = features.size();
                for(int i=0; i < size; i++)
                {
                    values.clear();
                    values.put("id", product.getProductid());
                    values.put("description", features.get(i));
                    database.insertOrThrow("tblFeatures", null, values);
                }
            }

            database.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            database.endTransaction();
            CloseConnection(database, null);
        }
    }

    /**
     * Method {@code addProducts} holds the information and writes everything into device sql database.
     * @param products List of Products
     */
    public void addProducts(List<Product> products)
    {
        SQLiteDatabase database = helper.getWritableDatabase();

        try
        {
            // One transaction spans the whole list, so one failing product rolls back every
            // product in the call, including their deletes.
            database.beginTransaction();

            for (Product product : products)
            {
                deleteProduct(database, product.getProductid());

                ContentValues values = new ContentValues();
                values.put("id", product.getProductid());
                values.put("name", product.getName());
                values.put("sku", product.getProductsku());
                values.put("product_url", product.getProduct_url());
                values.put("pdf_url", product.getProductpdf());
                values.put("video_url", product.getVideoUrl());
                values.put("color", product.getColor());
                values.put("price", product.getProductprice());
                values.put("short_description", product.getProductdesp());
                values.put("image", product.getProductimage());
                values.put("show", product.getShow());
                values.put("zoom_image", product.getZoomImage());
                values.put("parent_id", product.getParent_id());

                long id = database.insertOrThrow("tblProduct", null, values);
                if(id > 0)
                {
                    // The categories string is comma-separated. For example, "3,12" writes map
                    // rows with catId "3" and "12". An empty string still gives one element, so
                    // one row with an empty catId is written.
                    String []cats = product.getCategories().split(",");
                    for(String cat : cats)
                    {
                        values.clear();
                        values.put("id", product.getProductid());
                        values.put("catId", cat);

                        database.insertOrThrow("tblProdCatMap", null, values);
                    }

                    List<Product.ProductImage> images = product.getImages();
                    int size = images.size();
                    for (int i = 0; i < size; i++)
                    {
                        values.clear();
                        values.put("id", product.getProductid());
                        values.put("image", images.get(i).getImage());
                        values.put("zoom_image", images.get(i).getZoom_image());
                        database.insertOrThrow("tblRelatedImage", null, values);
                    }

                    List<String> features = product.getFeatures();
                    size = features.size();
                    for (int i = 0; i < size; i++)
                    {
                        values.clear();
                        values.put("id", product.getProductid());
                        values.put("description", features.get(i));
                        database.insertOrThrow("tblFeatures", null, values);
                    }

                    List<Attribute> attributes = product.getAttributes();
                    for(Attribute attribute : attributes)
                    {
                        values.clear();
                        values.put("attribute_id", attribute.getAttribute_id());
                        values.put("attribute_label", attribute.getAttribute_label());
                        values.put("attribute_code", attribute.getAttribute_code());

                        // an already stored attribute counts as inserted
                        long attId = 1;
                        // Attributes are shared between products, so a row is inserted only the
                        // first time an attribute id is seen. The values map holds only the three
                        // attribute columns at this point.
                        if(!isAttributeExists(database, attribute.getAttribute_id()))
                            attId = database.insertOrThrow("tblAttribute", null, values);

                        if(attId > 0)
                        {
                            List<Attribute.AttributeOption> options = attribute.getAttribute_options();
                            for(Attribute.AttributeOption option : options)
                            {
                                values.clear();
                                values.put("option_id", option.getOption_id());
                                values.put("option_label", option.getOption_label());
                                values.put("option_value", option.getOption_value());

                                // Options are shared in the same way as attributes. Without a new
                                // insert, optId stays 1 so the option's product links are still
                                // processed.
                                long optId = 1;
                                if(!isOptionExists(database, option.getOption_id()))
                                    optId = database.insertOrThrow("tblOption", null, values);

                                if(optId > 0)
                                {
                                    // Variants are grouped under their parent's id, and a product
                                    // with an empty parent id stands for itself. For example,
                                    // product 20 with parent "" gives "20", and product 21 with
                                    // parent "20" also gives "20". A null parent id throws and
                                    // rolls back the batch.
                                    String parentId = product.getParent_id().isEmpty() ? product.getProductid() : product.getParent_id();
                                    // Each product id listed on the option gets its own map row,
                                    // tying that product to this attribute/option pair within the
                                    // parent family.
                                    List<String> prodList = option.getProducts();
                                    for(String pId : prodList)
                                    {
                                        // Skips the insert when this exact attribute, option,
                                        // product and parent combination is already stored, so
                                        // re-importing the same data does not add duplicate map
                                        // rows.
                                        if(!isAttributeOptionProductExists(database, attribute.getAttribute_id(),
                                                option.getOption_id(), pId, parentId))
                                        {
                                            values.clear();
                                            values.put("option_id", option.getOption_id());
                                            values.put("attribute_id", attribute.getAttribute_id());
                                            values.put("id", pId);
                                            values.put("parent_id", parentId);

                                            database.insertOrThrow("tblAttributeOptionProdMap", null, values);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            database.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            database.endTransaction();
            CloseConnection(database, null);
        }
    }

    /**
     * Matches on all four map columns at once. A query failure returns false, which makes
     * addProducts attempt the insert.
     */
    public boolean isAttributeOptionProductExists(SQLiteDatabase db,String attrId, String optId, String prodId, String parentId)
    {
        Cursor cursor = null;
        try
        {
            cursor = db.query("tblAttributeOptionProdMap", null,
                    "attribute_id=? and " +
                            "option_id=? and " +
                            "id=? and parent_id=?",
                    new String[]{ attrId, optId, prodId, parentId }, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        finally
        {
            CloseConnection(null, cursor);
        }

        return false;
    }

    /**
     * Returns products linked through tblProdCatMap to the given category or any of its direct
     * children, but only rows whose show column equals the text 'true'. Images, features and
     * attributes are not loaded here.
     */
    public List<Product> getProducts(String category)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = null;
        List<Product> productList = new ArrayList<>();
        Product product;
        String likeQuery = "%" +  category + "%";

        try
        {
            String []columns = { "id", "name", "color", "price", "short_description",
                    "image", "zoom_image", "subcategory_id", "parent_id" };

            // The column array only supplies names for the select text. Both placeholders are
            // bound to the same category id. Using IN instead of a join returns each tblProduct
            // row once, even when the product is mapped to both a category and its child.
            String selectQuery = "select "+columns[0]+", "+columns[1]+", "+
                    columns[2]+", "+columns[3]+", "+ columns[4]+", "+ columns[5]+", "+
                    columns[6]+", "+columns[7]+", "+ columns[8]+ " from tblProduct" +
                    " where id in (select id from " +
                    "tblProdCatMap where catId in " +
                    "(select id from tblCategory where id =? or " +
                    "parent_id = ?)) and show='true'";

            cursor = database.rawQuery(selectQuery, new String[]{ category, category });
            // An empty result or an exception gives an empty list, or the products read before the
            // failure.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    product = new Product();
                    product.setProductid(cursor.getString(cursor.getColumnIndexOrThrow("id"))).
                            setName(cursor.getString(cursor.getColumnIndexOrThrow("name"))).
                            setColor(cursor.getString(cursor.getColumnIndexOrThrow("color"))).
                            setProductprice(cursor.getString(cursor.getColumnIndexOrThrow("price"))).
                            setProductdesp(cursor.getString(cursor.getColumnIndexOrThrow("short_description"))).
                            setProductimage(cursor.getString(cursor.getColumnIndexOrThrow("image"))).
                            setCategories(cursor.getString(cursor.getColumnIndexOrThrow("subcategory_id"))).
                            setParent_id(cursor.getString(cursor.getColumnIndexOrThrow("parent_id"))).
                            setZoomImage(cursor.getString(cursor.getColumnIndexOrThrow("zoom_image")));


                    productList.add(product);

                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally
        {
            CloseConnection(database, cursor);
        }
        return productList;
    }


    /**
     * Method {@code getProduct} retrieving product data based on product id and parent id.
     * @param id Product Id
     * @return Product
    */

    public Product getProduct(String id, HashMap<String, String> attributes)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = null;
        Product product = new Product();

        try
        {
            String []columns = { "id", "name", "sku", "product_url",
                    "pdf_url", "video_url", "color", "capacity",
                    "price", "qty", "short_description", "image",
                    "zoom_image", "subcategory_id", "parent_id" };

            // Selects by product id on the same readable connection that the helper methods below
            // reuse.
            cursor = database.query("tblProduct",
                    columns,
                    "id =? ",
                    new String[] { id }, null, null, null);

            // When no row matches, the freshly constructed Product is returned without any fields
            // set.
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                // Ids are expected to be unique. If several rows match, each pass overwrites the
                // fields and reloads the lists, so the last row wins.
                do {
                    product.setProductid(cursor.getString(cursor.getColumnIndexOrThrow("id"))).
                            setName(cursor.getString(cursor.getColumnIndexOrThrow("name"))).
                            setProductsku(cursor.getString(cursor.getColumnIndexOrThrow("sku"))).
                            setProduct_url(cursor.getString(cursor.getColumnIndexOrThrow("product_url"))).
                            setProductpdf(cursor.getString(cursor.getColumnIndexOrThrow("pdf_url"))).
                            setVideoUrl(cursor.getString(cursor.getColumnIndexOrThrow("video_url"))).
                            setColor(cursor.getString(cursor.getColumnIndexOrThrow("color"))).
                            setProductprice(cursor.getString(cursor.getColumnIndexOrThrow("price"))).
                            setProductdesp(cursor.getString(cursor.getColumnIndexOrThrow("short_description"))).
                            setProductimage(cursor.getString(cursor.getColumnIndexOrThrow("image"))).
                            setCategories(cursor.getString(cursor.getColumnIndexOrThrow("subcategory_id"))).
                            setParent_id(cursor.getString(cursor.getColumnIndexOrThrow("parent_id"))).
                            setZoomImage(cursor.getString(cursor.getColumnIndexOrThrow("zoom_image")));



                    //set features
                    product.getFeatures().clear();
                    // The features, images and attributes are read through the still-open
                    // connection. The helpers close only their cursors, and the connection itself
                    // is closed in finally after they return.
                    product.getFeatures().addAll(getProductFeatures(database, id));
                    //set images
                    product.getImages().clear();
                    product.getImages().addAll(getProductImages(database, id));
                    //set attributes
                    product.getAttributes().clear();
                    // Attribute data is looked up under the parent's id so that all variants of
                    // one parent share option lists. For example, product 21 with parent 20 loads
                    // the family of 20. The map passed in gives the selected option per attribute
                    // id.
                    product.getAttributes().addAll(getProductAttributes(database, id, product.getParent_id().isEmpty() ? id : product.getParent_id(), attributes));
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            CloseConnection(database, cursor);
        }
        return product;
    }

    /**
     * Works on the caller's connection and closes only its cursor. Each tblRelatedImage row for
     * the id becomes one image, in cursor order, and an error returns the images read so far.
     */
    private List<Product.ProductImage> getProductImages(SQLiteDatabase database, String productId)
    {
        List<Product.ProductImage> imageList = new ArrayList<>();
        Cursor cursor = null;

        try
        {
            cursor = database.query("tblRelatedImage",
                    null,
                    "id =? ",
                    new String[] { productId }, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                do
                {
                    Product.ProductImage image = new Product.ProductImage();

                    image.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image"))).
                            setZoom_image(cursor.getString(cursor.getColumnIndexOrThrow("zoom_image")));

                    imageList.add(image);

                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            CloseConnection(null, cursor);
        }

        return imageList;
    }

    //Features Handling
    private List<String> getProductFeatures(SQLiteDatabase database, String productId)
    {
        // Collects the description column of every tblFeatures row for the product. It uses the
        // caller's connection, and an error returns whatever was read before it.
        List<String> featureList = new ArrayList<>();
        Cursor cursor = null;

        try
        {
            cursor = database.query("tblFeatures",
                    null,
                    "id =? ",
                    new String[] {productId }, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                do
                {
                    featureList.add(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            CloseConnection(null, cursor);
        }

        return featureList;
    }

    //attribute handling
    private List<Attribute> getProductAttributes(SQLiteDatabase database, String productId, String parentId, HashMap<String, String> attributes)
    {
        List<Attribute> attrList = new ArrayList<>();
        Cursor cursor = null;
        // Nested grouping: attribute id maps to option id, which maps to product ids. Duplicate
        // product ids are dropped within each option.
        HashMap<String, HashMap<String, List<String>>> productsByAttrOption = new HashMap<>();

        try
        {
            // Reads every option link of the whole product family, keyed by the shared parent id,
            // not only links of the requested product.
            cursor = database.query("tblAttributeOptionProdMap",
                    null,
                    "parent_id =? ",
                    new String[] { parentId }, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                do
                {
                    //tblAttributeOptionProdMap table columns
                    final String attrId = cursor.getString(cursor.getColumnIndexOrThrow("attribute_id"));
                    final String optId = cursor.getString(cursor.getColumnIndexOrThrow("option_id"));
                    final String prodId = cursor.getString(cursor.getColumnIndexOrThrow("id"));

                    // Example: rows (color, red, 21), (color, red, 22) and (size, L, 21) build
                    // {color: {red: [21, 22]}, size: {L: [21]}}.
                    if(productsByAttrOption.containsKey(attrId))
                    {
                        if(productsByAttrOption.get(attrId).containsKey(optId))
                        {
                            //check wether product id already exists or not
                            if(!productsByAttrOption.get(attrId).get(optId).contains(prodId))
                            {
                                productsByAttrOption.get(attrId).get(optId).add(prodId);
                            }
                        }
                        else
                        {
                            //inner list
                            productsByAttrOption.get(attrId).put(optId, new ArrayList<String>() {{ add(prodId); }});
                        }
                    }
                    else
                    {
                        //outer list
                        productsByAttrOption.put(attrId, new HashMap<String, List<String>>() {{ put(optId, new ArrayList<String>() {{ add(prodId); }}); }});
                    }

                } while (cursor.moveToNext());
            }

            //list of related products
            List<String> related = new ArrayList<>();

            // HashMap iteration decides the order of attributes and options, so the returned order
            // is not stable or sorted.
            for (Map.Entry<String, HashMap<String, List<String>>> entry : productsByAttrOption.entrySet())
            {
                // Attributes without a tblAttribute row are skipped together with all their
                // options.
                Attribute attribute = getAttributeById(database, entry.getKey());
                if(attribute != null)
                {
                    for(Map.Entry<String, List<String>> opt : entry.getValue().entrySet())
                    {
                        // getOptionById builds a new option object for each lookup, so replacing
                        // its product list affects only this attribute.
                        Attribute.AttributeOption option = getOptionById(database, opt.getKey());

                        if(option != null)
                        {
                            option.getProducts().clear();
                            option.getProducts().addAll(opt.getValue());

                            attribute.getAttribute_options().add(option);

                            // The caller's map goes from attribute id to selected option id,
                            // compared without regard to case. Example: selections {color: red,
                            // size: L} add [21, 22] and then [21], leaving related = [21, 22].
                            if(attributes.containsKey(attribute.getAttribute_id())
                                    && attributes.get(attribute.getAttribute_id()).equalsIgnoreCase(option.getOption_id()))
                            {
                                for(String optionProductId : option.getProducts())
                                {
                                    if(!related.contains(optionProductId))
                                    {
                                        related.add(optionProductId);
                                    }
                                }
                            }
                        }
                    }

                    attrList.add(attribute);
                }
            }

            //select related attributes match
            for(Attribute attribute : attrList)
            {
                for(Attribute.AttributeOption option : attribute.getAttribute_options())
                {
                    //select current option
                    if(attributes.containsKey(attribute.getAttribute_id())
                            && attributes.get(attribute.getAttribute_id()).equalsIgnoreCase(option.getOption_id()))
                    {
                        // Marks the option the caller chose for this attribute.
                        option.setSelected(true);
                    }

                    //set available options
                    if(attributes.isEmpty())
                    {
                        //no attribute is selected. so all attributes are available.
                        option.setAvailable(true);
                    }
                    else
                    {
                        // With exactly one selection and that selection on this attribute, every
                        // option of the attribute stays available so the user can switch. Options
                        // of other attributes fall through to the related-product test.
                        if(attributes.size() == 1 && attributes.containsKey(attribute.getAttribute_id()))
                        {
                            //attribute selected. so all options are available.
                            option.setAvailable(true);
                        }
                        else
                        {
                            // An option is available when any of its products also carries a
                            // selected option. With {color: red}, related [21, 22], size L with
                            // [21] is marked available and size M with [23] is not. Options that
                            // fail the test are left without a setAvailable call.
                            boolean isAvailable = false;
                            for(String id : related)
                            {
                                if(option.getProducts().contains(id))
                                {
                                    isAvailable = true;
                                    break;
                                }
                            }

                            if(isAvailable)
                            {
                                option.setAvailable(true);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            CloseConnection(null, cursor);
        }

        return attrList;
    }

    /**
     * Existence test on the caller's connection. An error is printed and treated as absent, which
     * leads addProducts to attempt an insert.
     */
    private boolean isAttributeExists(SQLiteDatabase db, String attrId)
    {
        Cursor cursor = null;
        try
        {
            cursor = db.query("tblAttribute", null,
                    "attribute_id=?", new String[]{ attrId }, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            CloseConnection(null, cursor);
        }

        // Reached when nothing matched or the query failed.
        return false;
    }

    /**
     * Same pattern as isAttributeExists, applied to tblOption by option_id.
     */
    private boolean isOptionExists(SQLiteDatabase db, String optId)
    {
        Cursor cursor = null;
        try
        {
            cursor = db.query("tblOption", null,
                    "option_id=?", new String[]{ optId }, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            CloseConnection(null, cursor);
        }

        return false;
    }

    /**
     * Returns null when no tblAttribute row has this id. If several rows match, the last one's
     * values are kept.
     */
    private Attribute getAttributeById(SQLiteDatabase db, String attrId)
    {
        Attribute attribute = null;
        Cursor cursor = null;

        try
        {
            cursor = db.query("tblAttribute",
                    null,
                    "attribute_id=?", new String[]{ attrId }, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                attribute = new Attribute();
                cursor.moveToFirst();
                do
                {
                    attribute.setAttribute_id(cursor.getString(cursor.getColumnIndexOrThrow("attribute_id")));
                    attribute.setAttribute_label(cursor.getString(cursor.getColumnIndexOrThrow("attribute_label")));
                    attribute.setAttribute_code(cursor.getString(cursor.getColumnIndexOrThrow("attribute_code")));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            CloseConnection(null, cursor);
        }

        return attribute;
    }

    /**
     * Returns a new option object filled from tblOption, or null when the id is unknown. The
     * products list is filled by the caller, not from this table.
     */
    private Attribute.AttributeOption getOptionById(SQLiteDatabase db, String optId)
    {
        Attribute.AttributeOption option = null;
        Cursor cursor = null;

        try
        {
            cursor = db.query("tblOption", null,
                    "option_id=?", new String[]{ optId }, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                option = new Attribute.AttributeOption();
                cursor.moveToFirst();
                do
                {
                    option.setOption_id(cursor.getString(cursor.getColumnIndexOrThrow("option_id")));
                    option.setOption_label(cursor.getString(cursor.getColumnIndexOrThrow("option_label")));
                    option.setOption_value(cursor.getString(cursor.getColumnIndexOrThrow("option_value")));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            CloseConnection(null, cursor);
        }

        return option;
    }


    //Check if notification already exist in database or not
    public boolean isNotificationExist(SQLiteDatabase db, Notification notification) {
        // Uses the caller's connection. Errors are swallowed and reported as "not present", and
        // finally closes the cursor even after the early return.
        Cursor cursor = null;
        try {
            String query = "select * from notificationTable where notification_id = ?";
            cursor = db.rawQuery(query, new String[]{ notification.getNotification_id() });
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception ex) {
        } finally {
            CloseConnection(null, cursor);
        }
        return false;
    }

    //check if notification is viewed or not
    public boolean isNotificationViewed(Notification notification) {
        // True only when a row with this notification id has viewed = 'yes'. saveNotification
        // always stores 'yes', so any notification saved through it reads as viewed.
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try
        {
            String query = "select * from notificationTable where notification_id = ? and viewed = 'yes'";
            cursor = db.rawQuery(query, new String[]{ notification.getNotification_id() });
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception ex) {
        } finally {
            CloseConnection(db, cursor);
        }
        return false;
    }

    //save notification details in data base
    public void saveNotification(Notification notification)
    {
        // Opens its own connection, which is closed in finally. Exceptions are ignored without
        // logging.
        SQLiteDatabase db = helper.getWritableDatabase();
        try
        {
            ContentValues values = new ContentValues();

            values.put("title", notification.getTitle());
            values.put("description", notification.getDescription());
            values.put("image", notification.getImage());
            values.put("dp_id", notification.getDp_id());
            values.put("dp_type", notification.getDp_type());
            values.put("created_date", notification.getCreated_date());
            // The viewed flag is set to 'yes' on every save, whether the row is inserted or
            // updated.
            values.put("viewed", "yes");
            values.put("notification_id", notification.getNotification_id());

            // Upsert keyed on notification_id: an existing row has every column overwritten,
            // otherwise a new row is inserted. The check and the write are separate statements
            // with no transaction around them.
            if(isNotificationExist(db, notification))
            {
                db.update("notificationTable", values, "notification_id = ?", new String[] {notification.getNotification_id()});
            }else {
                // insert returns -1 on failure instead of throwing, and the result is not checked.
                db.insert("notificationTable", null, values);
            }

        }
        catch (Exception ex)
        {
        }
        finally
        {
            CloseConnection(db, null);
        }
    }

    public void saveNotificationViewed(Notification notification) {
    }
}
