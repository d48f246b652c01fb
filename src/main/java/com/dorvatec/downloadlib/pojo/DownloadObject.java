/*
 * Process-wide holder for the current run's id and its list of download entities, reached through
 * the single instance that get() creates lazily.
 */
package com.dorvatec.downloadlib.pojo;

import java.util.ArrayList;
import java.util.List;

public class DownloadObject {
    private static DownloadObject INSTANCE;
    private List<DownloadEntity> downloadEntities = new ArrayList<>();

    private String libId;

    /**
     * Synchronized so two threads calling it first cannot create two instances, and later calls
     * return the same object.
     */
    public static synchronized DownloadObject get() {
        if (INSTANCE == null) {
            INSTANCE = new DownloadObject();

        }
        return INSTANCE;
    }

    public String getLibId() {
        return libId;
    }

    public DownloadObject setLibId(String libId) {
        this.libId = libId;
        return this;
    }

    public List<DownloadEntity> getDownloadEntities() {
        return downloadEntities;
    }

    public DownloadObject setDownloadEntities(List<DownloadEntity> downloadEntities) {
        this.downloadEntities = downloadEntities;
        return this;
    }
}
