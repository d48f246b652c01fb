/*
 * Describes one row of a navigation drawer: an id, display name, type, icon resource, link and
 * separator marker, set through chainable setters.
 */
package com.zalsavel.trumpet.Pojo;

public class DrawerItem {

    private long id;
    /**
     * separatorLine starts as "no" and link as "", while name and type stay null until set.
     * imageRes starts at 0.
     */
    private String name, type, separatorLine = "no";
    private int imageRes;
    private String link = "";

    public long getId() {
        return id;
    }

    public DrawerItem setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public DrawerItem setName(String name) {
        this.name = name;
        return this;
    }

    public int getImageRes() {
        return imageRes;
    }

    public DrawerItem setImageRes(int imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public String getLink() {
        return link;
    }

    public DrawerItem setLink(String link) {
        this.link = link;
        return this;
    }

    public String getType() {
        return type;
    }

    public DrawerItem setType(String type) {
        this.type = type;
        return this;
    }

    public String getSeparatorLine() {
        return separatorLine;
    }

    public DrawerItem setSeparatorLine(String separatorLine) {
        this.separatorLine = separatorLine;
        return this;
    }
}
