/*
 * Holds one download job: its source URL, target file, position index, run id, an exists flag and
 * the in-flight Future from the koushikdutta async library. Setters return this so calls can be
 * chained. The constructor that takes a Parcel and writeToParcel let the entity travel through an
 * Android Parcel.
 */
package com.dorvatec.downloadlib.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.koushikdutta.async.future.Future;

import java.io.File;

public class DownloadEntity implements Parcelable {
    private String downloadUrl;
    private File targetFile;
    /**
     * Not written to the Parcel, so an entity rebuilt from a Parcel has a null future until
     * setFuture is called.
     */
    private Future<File> future;
    private int index;
    private String libId;
    private boolean isExists = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them: string, serializable file, int,
     * string, byte. Changing either side alone misaligns every later read.
     */
    protected DownloadEntity(Parcel in) {
        downloadUrl = in.readString();
        targetFile = (File) in.readSerializable();
        index = in.readInt();
        libId = in.readString();
        // A byte of 1 restores true, and any other value gives false.
        isExists = in.readByte() == 1;
    }

    /**
     * Android uses this static CREATOR to rebuild entities and arrays from a Parcel.
     */
    public static final Creator<DownloadEntity> CREATOR = new Creator<DownloadEntity>() {
        @Override
        public DownloadEntity createFromParcel(Parcel in) {
            return new DownloadEntity(in);
        }

        @Override
        public DownloadEntity[] newArray(int size) {
            return new DownloadEntity[size];
        }
    };

    public boolean isExists() {
        return isExists;
    }

    public DownloadEntity setExists(boolean exists) {
        isExists = exists;
        return this;
    }

    /**
     * isExists stays false and future stays null until they are set.
     */
    public DownloadEntity(String downloadUrl, File targetFile, int index, String libId) {
        this.downloadUrl = downloadUrl;
        this.targetFile = targetFile;
        this.index = index;
        this.libId = libId;
    }

    public int getIndex() {
        return index;
    }

    public DownloadEntity setIndex(int index) {
        this.index = index;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public DownloadEntity setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public File getTargetFile() {
        return targetFile;
    }

    public DownloadEntity setTargetFile(File targetFile) {
        this.targetFile = targetFile;
        return this;
    }

    public String getLibId() {
        return libId;
    }

    public DownloadEntity setLibId(String libId) {
        this.libId = libId;
        return this;
    }

    public Future<File> getFuture() {
        return future;
    }

    public DownloadEntity setFuture(Future<File> future) {
        this.future = future;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(downloadUrl);
        dest.writeSerializable(targetFile);
        dest.writeInt(index);
        dest.writeString(libId);
        dest.writeByte((byte) (isExists ? 1 : 0));
    }
}
