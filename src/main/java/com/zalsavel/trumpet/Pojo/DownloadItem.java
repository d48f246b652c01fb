/*
 * Describes one file download. It holds local and online locations, ids, type and name, a
 * Future<File> for the running download, and a flag for whether the file already exists. It
 * implements Parcelable so it can travel in Intents and Bundles, but only the six string fields go
 * through the parcel.
 */
package com.zalsavel.trumpet.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.concurrent.Future;

public class DownloadItem implements Parcelable {

    private String localURL, onlineURL, downloadItemId, parentId, itemType, itemName;
    /**
     * future and isExists are not parcelled, so a copy read back from a Parcel has a null future
     * and isExists false.
     */
    private Future<File> future;
    private boolean isExists;

    public boolean isExists() {
        return isExists;
    }

    public DownloadItem setExists(boolean exists) {
        isExists = exists;
        return this;
    }

    public Future<File> getFuture() {
        return future;
    }

    public DownloadItem setFuture(Future<File> future) {
        this.future = future;
        return this;
    }

    public String getLocalURL() {
        return localURL;
    }

    public DownloadItem setLocalURL(String localURL) {
        this.localURL = localURL;
        return this;
    }

    public String getOnlineURL() {
        return onlineURL;
    }

    public DownloadItem setOnlineURL(String onlineURL) {
        this.onlineURL = onlineURL;
        return this;
    }

    public String getDownloadItemId() {
        return downloadItemId;
    }

    public DownloadItem setDownloadItemId(String downloadItemId) {
        this.downloadItemId = downloadItemId;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public DownloadItem setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getItemType() {
        return itemType;
    }

    public DownloadItem setItemType(String itemType) {
        this.itemType = itemType;
        return this;
    }

    public String getItemName() {
        return itemName;
    }

    public DownloadItem setItemName(String itemName) {
        this.itemName = itemName;
        return this;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings must be written in the same order the Parcel constructor reads them.
        // Reordering either side would swap fields on the receiving end.
        dest.writeString(this.localURL);
        dest.writeString(this.onlineURL);
        dest.writeString(this.downloadItemId);
        dest.writeString(this.parentId);
        dest.writeString(this.itemType);
        dest.writeString(this.itemName);
    }

    public DownloadItem() {
    }

    protected DownloadItem(Parcel in) {
        this.localURL = in.readString();
        this.onlineURL = in.readString();
        this.downloadItemId = in.readString();
        this.parentId = in.readString();
        this.itemType = in.readString();
        this.itemName = in.readString();
    }

    /**
     * Android finds this field by its name, CREATOR, when it rebuilds DownloadItem objects from a
     * Parcel or creates arrays of them.
     */
    public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel source) {
            return new DownloadItem(source);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };
}
