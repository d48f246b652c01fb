/*
 * Holds app-wide values: backend and page URLs, social links, a request code, and mutable static
 * state shared across the app, such as the user, the location and a queue of download objects. The
 * backend base is chosen once, when the class loads, from a system property or the built-in
 * default, and the page URLs are built on top of it. Two helpers find and remove queue entries by
 * id, matching case-insensitively.
 */
package com.zalsavel.trumpet.Utilities;

import com.zalsavel.trumpet.Pojo.Location;
import com.zalsavel.trumpet.Pojo.User;
import com.dorvatec.downloadlib.DownloadLib;
import com.dorvatec.downloadlib.pojo.DownloadQueue;

import java.util.TreeMap;

public class Constants {
    /**
     * Evaluated once at class load, so setting trumpet.backend later has no effect. Static fields
     * initialise in textual order, so BASE_URL and the page URLs below see this value.
     */
    public static final String WEB_URL = backend("https://cms.tileshop.example/");
    public static final String BASE_URL = WEB_URL + "rest/V1/";
    public static final String SHARE_APP = "https://play.google.com/store/apps/details?id=com.zalsavel.trumpet";
    public static final String TAG = "TileShop";
    public static final String DEVICE_TYPE = "android";

    public static final String CONTACT_US_URL = "https://tileshop.example/contact";
    public static final String ABOUT_US_URL = "https://tileshop.example/about";
    public static final String CAREERS = WEB_URL + "app-careers";
    public static final String OUR_SHOWROOMS = WEB_URL + "app-showrooms";
    public static final String TILE_LAYING_SOLN = WEB_URL + "app-tile-laying-solution";
    public static final String INTERNATIONAL_BUS = WEB_URL + "app-international-business";
    public static final String MEDIA_GALLERY = WEB_URL + "app-media-gallery?app=1&store=tiles&type=corporate_video";
    public static final String CURRENCY = "₹";
    /**
     * A relative path that is not joined to WEB_URL or BASE_URL here.
     */
    public static final String DEALER_LIST = "V1/dealers";

    public static String FACEBOOK_URL = "https://www.facebook.com/tileshop/";
    public static String TWITTER_URL = "https://twitter.com/tileshop?ref_src=twsrc%5Egoogle%7Ctwcamp%5Eserp%7Ctwgr%5Eauthor";
    public static String INSTAGRAM_URL = "https://www.instagram.com/tileshop/?hl=en";
    public static String YOUTUBE_URL = "https://www.youtube.com/channel/UC0000000000000000000000";
    public static String LINKEDIN_URL = "https://in.linkedin.com/company/tileshop";
    /**
     * These ids are public and non-final, so any code can reassign them at runtime.
     */
    public static String TILE_ID = ""; //Tiles
    public static String TILE_COLLECTION_ID = "";
    public static String TILE_LAYING_TOOLKIT_ID = "";
    public static String BATHWARE_ID = ""; //Bathware
    public static String BATHWARE_COLLECTION_ID = "";
    public static boolean DEBUG = false;
    public static String basePath;
    public static String publicPath;
    public static final String FIREBASE_TOPIC = "cello_android";
    public static boolean isAppRunning = false;
    public static boolean productDetails = false;
    /**
     * Shared mutable state: user and location stay null until something assigns them.
     */
    public static User user;

    /**
     * TreeMap keeps its keys in sorted order.
     */
    public static TreeMap<String, String> tileCalProducts = new TreeMap<>();
    /**
     * A single queue shared by every caller; getDownloadLib and remove both scan its downloadList.
     */
    public static DownloadQueue<DownloadLib> downloadQueue = new DownloadQueue<>();
    public static final int REQUEST_PERMISSION = 113;
    int INTERNAL_PERMISSIONS = 1;

    public static Location location;

    /**
     * Scans the list in order and returns the first entry whose id matches ignoring case, or null
     * when none does.
     */
    public static DownloadLib getDownloadLib(String libId) {
        for (DownloadLib downloadLib : downloadQueue.downloadList) {
            if (downloadLib.getLibId().equalsIgnoreCase(libId)) {
                return downloadLib;
            }
        }
        return null;
    }

    /**
     * Removes only the first case-insensitive match. The break stops the loop at once, right
     * after the removal. An unknown id leaves the queue unchanged.
     */
    public static void remove(String libId) {
        for (DownloadLib downloadLib : downloadQueue.downloadList) {
            if (downloadLib.getLibId().equalsIgnoreCase(libId)) {
                downloadQueue.removeElement(downloadLib);
                break;
            }
        }
    }

    /**
     * The backend host: the setting "trumpet.backend" (a system property such as
     * http://127.0.0.1:8080/) when it is set, else the given default host.
     */
    public static String backend(String defaultHost) {
        return System.getProperty("trumpet.backend", defaultHost);
    }
}
