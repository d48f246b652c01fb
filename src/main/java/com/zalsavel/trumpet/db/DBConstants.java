/*
 * Holds the database name and version, the names of nine tables and their columns, and the CREATE
 * TABLE statements built from them, which SQLiteHelper runs. Code that builds queries can read the
 * same names, so renaming a constant changes the schema and those queries together. Several tables
 * share one column constant: colID names the id column of the category, product, category-mapping,
 * related image, features and attribute-option mapping tables.
 */
package com.zalsavel.trumpet.db;

public interface DBConstants {
    //DB Info to be stored
    int DB_VERSION = 2;
    String DB_NAME = "cello_db";

    //Table Names
    String CATEGORY_TABLE = "tblCategory";
    String PRODUCT_TABLE = "tblProduct";
    String PROD_CAT_MAP_TABLE = "tblProdCatMap";
    String RELATED_IMAGE_TABLE = "tblRelatedImage";
    String FEATURES_TABLE = "tblFeatures";
    String NOTIFICATION_TABLE = "notificationTable";
    String ATTRIBUTE_TABLE = "tblAttribute";
    String OPTION_TABLE = "tblOption";
    String ATTRIBUTE_OPTION_PRODUCT_MAPPING_TABLE = "tblAttributeOptionProdMap";

    //Column Names
    String colID = "id";
    String colName = "name";
    String colParent_id = "parent_id";
    String colSKU = "sku";
    String colProduct_url = "product_url";
    String colPdf_url = "pdf_url";
    String colVideo_url = "video_url";
    String colColor = "color";
    String colCapacity = "capacity";
    String colPrice = "price";
    String colQty = "qty";
    String colShort_description = "short_description";
    String colImage = "image";
    String colZoom_image = "zoom_image";
    String colSubcategory_id = "subcategory_id";
    String colShow = "show";
    String colCatID = "catId";
    String colDescription = "description";
    String NOTIFICATION_ID = "notification_id";
    String TITLE = "title";
    String DP_TYPE = "dp_type";
    String DP_ID = "dp_id";
    String CREATED_DATE = "created_date";
    String VIEWED = "viewed";

    String colAttributeLabel = "attribute_label";
    String colAttributeCode = "attribute_code";
    String colOptionLabel = "option_label";
    String colHEXCode = "option_value";

    String colAttributeID = "attribute_id";
    String colOptionID = "option_id";

    //Create Tables Query
    String CREATE_CATEGORY_TABLE = "CREATE TABLE " + CATEGORY_TABLE + "( "+colID+
            " varchar2(20),"+colName+" varchar2(100),"+colParent_id+" varchar2(20))";

    String CREATE_PRODUCT_TABLE = "CREATE TABLE " + PRODUCT_TABLE + "( "+colID+
            " varchar2(1024),"+colName+" varchar2(1024),"+colSKU+" varchar2(1024),"+colProduct_url+
            " varchar2(1024),"+colPdf_url+" varchar2(1024),"+colVideo_url+" varchar2(1024),"+colColor+
            " varchar2(100),"+colCapacity+" varchar2(100),"+colPrice+" varchar2(100),"+colQty+
            " varchar2(10),"+colShort_description+" varchar2(2048),"+colImage+" varchar2(2048),"+colZoom_image+
            " varchar2(2048),"+colSubcategory_id+" varchar2(100),"+colShow+" varchar2(100),"+colParent_id+" varchar2(100))";

    String CREATE_PROD_CAT_MAP_TABLE = "CREATE TABLE " + PROD_CAT_MAP_TABLE + "( "+colID+
            " varchar2(10),"+colCatID+" varchar2(10))";

    String CREATE_RELATED_IMAGE_TABLE = "CREATE TABLE " + RELATED_IMAGE_TABLE + "( "+colID+
            " varchar2(1024),"+colImage+" varchar2(2048),"+colZoom_image+" varchar2(2048))";

    String CREATE_FEATURES_TABLE = "CREATE TABLE " + FEATURES_TABLE + "( "+colID+
            " varchar2(1024),"+colDescription+" varchar2(2048))";

    /**
     * The literal id column is the only generated key; notification_id is a separate text column
     * with no uniqueness rule.
     */
    String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + NOTIFICATION_TABLE + "( id INTEGER PRIMARY KEY AUTOINCREMENT," + NOTIFICATION_ID +
            " varchar2(10)," + TITLE +
            " varchar2(100)," + colDescription +
            " varchar2(500)," + colImage +
            " varchar2(100)," + DP_ID +
            " varchar2(100)," + DP_TYPE +
            " varchar2(100)," + CREATED_DATE +
            " varchar2(100)," + VIEWED +
            " varchar2(100))";

    String CREATE_ATTRIBUTE_TABLE = "CREATE TABLE " + ATTRIBUTE_TABLE + "( "+colAttributeID+" varchar2(20),"
            +colAttributeLabel+" varchar2(256),"+colAttributeCode+" varchar2(256))";

    String CREATE_OPTION_TABLE = "CREATE TABLE " + OPTION_TABLE + "( "+colOptionID+" varchar2(20),"
            +colOptionLabel+" varchar2(256),"+colHEXCode+" varchar2(256))";

    /**
     * Each row links an option id and an attribute id to an id and a parent id, all stored as
     * text. With no key, inserting the same link twice leaves two rows.
     */
    String CREATE_ATTRIBUTE_OPTION_PRODUCT_MAPPING_TABLE = "CREATE TABLE " + ATTRIBUTE_OPTION_PRODUCT_MAPPING_TABLE + "( "+colOptionID+" varchar2(20),"
            +colAttributeID+" varchar2(20),"+colID+
            " varchar2(20),"+colParent_id+" varchar2(20))";


}
