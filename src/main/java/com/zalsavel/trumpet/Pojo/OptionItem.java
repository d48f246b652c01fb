package com.zalsavel.trumpet.Pojo;

/**
 * One entry of an OptionSliderView, configured through chained setters. object carries whatever
 * the screen needs back on a tap (a Category for the category tabs).
 */
public class OptionItem {

    private int id;
    private String name;
    private int imgResource;
    private boolean selected;
    private Object object;

    public int getId() {
        return id;
    }

    public OptionItem setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public OptionItem setName(String name) {
        this.name = name;
        return this;
    }

    public int getImgResource() {
        return imgResource;
    }

    public OptionItem setImgResource(int imgResource) {
        this.imgResource = imgResource;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public OptionItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public Object getObject() {
        return object;
    }

    public OptionItem setObject(Object object) {
        this.object = object;
        return this;
    }
}
