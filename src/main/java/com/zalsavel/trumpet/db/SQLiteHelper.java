/*
 * Creates the nine tables from DBConstants when the database is first made, and rebuilds them on
 * upgrade; the name, cursor factory and version go to SQLiteOpenHelper unchanged.
 */
package com.zalsavel.trumpet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper implements DBConstants {

    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        db.execSQL(CREATE_CATEGORY_TABLE);
        db.execSQL(CREATE_PRODUCT_TABLE);
        db.execSQL(CREATE_PROD_CAT_MAP_TABLE);
        db.execSQL(CREATE_RELATED_IMAGE_TABLE);
        db.execSQL(CREATE_FEATURES_TABLE);
        db.execSQL(CREATE_NOTIFICATION_TABLE);
        db.execSQL(CREATE_ATTRIBUTE_TABLE);
        db.execSQL(CREATE_OPTION_TABLE);
        db.execSQL(CREATE_ATTRIBUTE_OPTION_PRODUCT_MAPPING_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + CATEGORY_TABLE);
        db.execSQL("drop table if exists " + PRODUCT_TABLE);
        db.execSQL("drop table if exists " + PROD_CAT_MAP_TABLE);
        db.execSQL("drop table if exists " + RELATED_IMAGE_TABLE);
        db.execSQL("drop table if exists " + FEATURES_TABLE);
        db.execSQL("drop table if exists " + NOTIFICATION_TABLE);
        db.execSQL("drop table if exists " + ATTRIBUTE_TABLE);
        db.execSQL("drop table if exists " + OPTION_TABLE);
        db.execSQL("drop table if exists " + ATTRIBUTE_OPTION_PRODUCT_MAPPING_TABLE);
        onCreate(db);
    }
}
