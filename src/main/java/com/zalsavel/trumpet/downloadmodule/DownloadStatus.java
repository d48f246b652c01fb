/*
 * Holds string names for download states, plus a mutable static DEBUG switch.
 */
package com.zalsavel.trumpet.downloadmodule;

public class DownloadStatus {
    public static boolean DEBUG = true;
    public static final String DOWNLOADING = "downloading";
    public static final String INQUEUE = "inQueue";
    public static final String OFFLINE = "offine";
    public static final String ONLINE = "online";
}
