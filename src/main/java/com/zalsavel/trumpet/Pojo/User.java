/*
 * Holds a customer's profile and address as strings and converts it between several JSON forms.
 * Gson reads and writes the fields directly through the @Expose and @SerializedName keys. The
 * static builders read org.json text, a Gson map or another User by hand, and the JSONObject
 * builder writes the nested address form back out. The setters return the same instance so the
 * builders can chain them. Every builder catches any exception, prints it and returns null (or an
 * empty JSONObject for the writer) instead of throwing.
 */
package com.zalsavel.trumpet.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class User {
    /**
     * Gson reads and writes this under customer_id, while the hand-written parsers below fill it
     * from either customer_id or entity_id.
     */
    @Expose
    @SerializedName("customer_id")
    private String uid;
    @Expose
    @SerializedName("firstname")
    private String firstname;
    @Expose
    @SerializedName("lastname")
    private String lastname;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("pincode")
    private String pincode;
    @Expose
    @SerializedName("countryid")
    private String countryid;

    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("stateid")
    private String stateid;

    public String getPincode() {
        return pincode;
    }

    /**
     * Each setter returns this, so calls chain as in the builders below.
     */
    public User setPincode(String pincode) {
        this.pincode = pincode;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public User setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getStateid() {
        return stateid;
    }

    public User setStateid(String stateid) {
        this.stateid = stateid;
        return this;
    }

    @Expose
    @SerializedName("state")
    private String state;

    public String getState() {
        return state;
    }

    public User setState(String state) {
        this.state = state;
        return this;
    }

    public String getCountryid() {
        return countryid;
    }

    public User setCountryid(String countryid) {
        this.countryid = countryid;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public User setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getCityid() {
        return cityid;
    }

    public User setCityid(String cityid) {
        this.cityid = cityid;
        return this;
    }

    public String getCity() {
        return city;
    }

    public User setCity(String city) {
        this.city = city;
        return this;
    }

    /**
     * In the Gson form cityid and city are separate keys; buildUser(String) instead fills cityid
     * from the address object's city key and never sets city, state, country or login_type.
     */
    @Expose
    @SerializedName("cityid")
    private String cityid;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("login_type")
    private String login_type;

    public String getLogin_type() {
        return login_type;
    }

    public User setLogin_type(String login_type) {
        this.login_type = login_type;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public User setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getFirstname() {
        return firstname;
    }

    public User setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public String getLastname() {
        return lastname;
    }

    public User setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public User setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public User setEmail(String email) {
        this.email = email;
        return this;
    }

    /**
     * Parses a customer JSON string. The five top-level keys are read with getString, so a missing
     * one throws, which is caught and makes the whole result null. The address object and its keys
     * are optional and default to empty strings.
     */
    public static User buildUser(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            User user = new User();
            user.setUid(jsonObject.getString("customer_id"))
                    .setFirstname(jsonObject.getString("firstname"))
                    .setLastname(jsonObject.getString("lastname"))
                    .setMobile(jsonObject.getString("mobile"))
                    .setEmail(jsonObject.getString("email"));
            // optJSONObject gives null when address is absent or not an object, leaving every
            // address field null rather than empty.
            JSONObject addressJson = jsonObject.optJSONObject("address");
            if (addressJson != null) {
                user.setPincode(addressJson.optString("pincode", ""))
                        .setCityid(addressJson.optString("city", ""))
                        .setStateid(addressJson.optString("region", ""))
                        .setCountryid(addressJson.optString("country", ""));
                // Street lines are joined with a comma and space, so ["12 Main St", "Block B"]
                // becomes "12 Main St, Block B".
                JSONArray array = addressJson.optJSONArray("street");
                if (array != null) {
                    StringBuilder address = new StringBuilder();
                    for (int i = 0; i < array.length(); i++) {
                        // The separator is added only once the builder already holds text, so
                        // leading empty lines add no separator: ["", "B"] gives "B".
                        if (!address.toString().isEmpty()) {
                            address.append(", ");
                        }
                        address.append(array.getString(i));
                    }
                    user.setAddress(address.toString());
                }
            }
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies ten fields by reference; country, state, city and login_type stay null in the copy. A
     * null argument throws inside the try, so the result is null.
     */
    public static User cloneUser(User userObj) {
        try {
            User user = new User();
            user.setUid(userObj.uid)
                    .setFirstname(userObj.firstname)
                    .setLastname(userObj.lastname)
                    .setMobile(userObj.mobile)
                    .setEmail(userObj.email)
                    .setCountryid(userObj.countryid)
                    .setStateid(userObj.stateid)
                    .setCityid(userObj.cityid)
                    .setAddress(userObj.address)
                    .setPincode(userObj.pincode);
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the top-level part of buildUser(String), but the id comes from entity_id and no
     * address is read.
     */
    public static User buildUserRegister(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            User user = new User();
            user.setUid(jsonObject.getString("entity_id"))
                    .setFirstname(jsonObject.getString("firstname"))
                    .setLastname(jsonObject.getString("lastname"))
                    .setMobile(jsonObject.getString("mobile"))
                    .setEmail(jsonObject.getString("email"));
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads from a map Gson has already parsed. A missing key makes get return null rather than
     * throw, so that field becomes null instead of the whole result failing.
     */
    public static User buildUser(LinkedTreeMap<String, String> map) {
        try {
            User user = new User();
            user.setUid(map.get("customer_id"))
                    .setFirstname(map.get("firstname"))
                    .setLastname(map.get("lastname"))
                    .setMobile(map.get("mobile"))
                    .setEmail(map.get("email"));
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the inverse of buildUser(String): the id fields go back under city, region and
     * country. The single address string becomes a one-element street array, so a parsed
     * multi-line street list comes back as one joined line. On failure this returns an empty
     * JSONObject, not null.
     */
    public static JSONObject buildUser(User user) {
        try {
            JSONObject jsonObject = new JSONObject();
            // In org.json, putting a null value removes the key, so null top-level and address
            // fields are left out of the output.
            jsonObject.put("customer_id", user.getUid());
            jsonObject.put("firstname", user.getFirstname());
            jsonObject.put("lastname", user.getLastname());
            jsonObject.put("mobile", user.getMobile());
            jsonObject.put("email", user.getEmail());

            JSONObject addressJson = new JSONObject();
            addressJson.put("pincode", user.getPincode());
            addressJson.put("city", user.getCityid());
            addressJson.put("region", user.getStateid());
            addressJson.put("country", user.getCountryid());
            JSONArray array = new JSONArray();
            array.put(user.getAddress());
            addressJson.put("street", array);
            jsonObject.put("address", addressJson);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}
