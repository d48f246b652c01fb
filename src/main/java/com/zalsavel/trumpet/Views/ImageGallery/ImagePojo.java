/*
 * Holds one gallery entry, a full image path and a thumbnail path, built from JSON or restored
 * from a Parcel. The setters return this so that they can be chained.
 */
package com.zalsavel.trumpet.Views.ImageGallery;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ImagePojo implements Parcelable {
    private String image;
    private String thumb;

    /**
     * If a key is missing, getString throws, the stack trace is printed and the partly filled
     * object is still returned; a missing "thumb" leaves image set and thumb null.
     */
    public static ImagePojo build(JSONObject object) {
        ImagePojo pojo = new ImagePojo();
        try {
            pojo.setImage(object.getString("image"))
                    .setThumb(object.getString("thumb"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pojo;
    }

    public String getImage() {
        return image;
    }

    public ImagePojo setImage(String image) {
        this.image = image;
        return this;
    }

    public String getThumb() {
        return thumb;
    }

    public ImagePojo setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.thumb);
    }

    public ImagePojo() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing the order in
     * only one of the two would swap image and thumb.
     */
    protected ImagePojo(Parcel in) {
        this.image = in.readString();
        this.thumb = in.readString();
    }

    public static final Parcelable.Creator<ImagePojo> CREATOR = new Parcelable.Creator<ImagePojo>() {
        @Override
        public ImagePojo createFromParcel(Parcel source) {
            return new ImagePojo(source);
        }

        @Override
        public ImagePojo[] newArray(int size) {
            return new ImagePojo[size];
        }
    };
}
