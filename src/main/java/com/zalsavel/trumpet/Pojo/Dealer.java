/*
 * Holds one dealer record parsed from JSON, with eight string fields set through chainable
 * setters. The "locate_us" key fills the locate field.
 */
package com.zalsavel.trumpet.Pojo;

import org.json.JSONObject;

public class Dealer {

    /**
     * These fields have no defaults, so any field not reached during parsing stays null.
     */
    private String id, name, email, mobile, contact_person, address, locate, type;

    /**
     * Always returns a Dealer. Seven keys are required and read in chain order. "locate_us" is
     * optional and becomes "". Because type is read before contact_person, a missing
     * "contact_person" leaves type set while contact_person, address and locate stay null.
     */
    public static Dealer build(JSONObject pJsonObject) {
        Dealer dealer = new Dealer();
        try {
            dealer.setId(pJsonObject.getString("id"))
                    .setName(pJsonObject.getString("name"))
                    .setEmail(pJsonObject.getString("email"))
                    .setMobile(pJsonObject.getString("mobile"))
                    .setType(pJsonObject.getString("type"))
                    .setContact_person(pJsonObject.getString("contact_person"))
                    .setAddress(pJsonObject.getString("address"))
                    .setLocate(pJsonObject.optString("locate_us",""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dealer;
    }

    public String getLocate() {
        return locate;
    }

    public Dealer setLocate(String locate) {
        this.locate = locate;
        return this;
    }

    public String getType() {
        return type;
    }

    public Dealer setType(String type) {
        this.type = type;
        return this;
    }

    public String getId() {
        return id;
    }

    public Dealer setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Dealer setName(String name) {
        this.name = name;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public Dealer setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public Dealer setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getContact_person() {
        return contact_person;
    }

    public Dealer setContact_person(String contact_person) {
        this.contact_person = contact_person;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public Dealer setAddress(String address) {
        this.address = address;
        return this;
    }
}
