/*
 * Turns a product attribute JSON object and its list of options into mutable fields when the
 * object is constructed. The init block reads the scalar strings, defaulting to empty, and then
 * builds an AttributeOption from each entry of "attribute_options". Each option reads its own
 * fields and a list of product id strings in the same way.
 */
package com.zalsavel.trumpet.Pojo

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * As a data class, equality, hashing and copy use only jsonObject and ignore the parsed fields.
 * The default empty object produces empty strings and lists.
 */
data class Attribute constructor(val jsonObject: JSONObject = JSONObject()) {
    var attribute_id: String? = null
    var attribute_code: String? = null
    var attribute_label: String? = null
    var attribute_options: ArrayList<AttributeOption> = ArrayList()


    data class AttributeOption constructor(val jsonObject: JSONObject = JSONObject()) {

        var option_id: String? = null
        var option_label: String? = null
        var option_value: String? = null
        var selected: Boolean = false
        var available: Boolean = false
        var products: ArrayList<String> = ArrayList()

        init {
            option_id = jsonObject.optString("option_id", "")
            option_label = jsonObject.optString("option_label", "")
            // option_value is filled from the "hex_code" key.
            option_value = jsonObject.optString("hex_code", "")
            selected = jsonObject.optBoolean("selected", false)
            available = jsonObject.optBoolean("available", false)

            products = ArrayList()
            // opt returns null for a missing key, so the type check leaves products empty when the
            // key is absent or is not an array.
            val jsonArray=jsonObject.opt("products")
            if(jsonArray is JSONArray)
            {
                for (i in 0 until jsonArray.length()) {
                    products.add(jsonArray.getString(i))
                }
            }
        }
    }

    init {
        attribute_id = jsonObject.optString("attribute_id", "")
        attribute_code = jsonObject.optString("attribute_code", "")
        attribute_label = jsonObject.optString("attribute_label", "")

        attribute_options = ArrayList()
        val jsonArray=jsonObject.opt("attribute_options")
        if(jsonArray is JSONArray)
        {
            for (i in 0 until jsonArray.length()) {
                // getJSONObject throws if any entry is not an object, which makes the whole
                // construction fail.
                attribute_options.add(AttributeOption(jsonArray.getJSONObject(i)))
            }
        }
    }


}
