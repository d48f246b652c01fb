/*
 * Holds the screen names reported to analytics, one static String per app screen. Callers read
 * each value straight from the field.
 */
package com.zalsavel.trumpet.Analytics;

public class ScreenName {
  public static String HomeScreen = "HomePage";
  /**
   * The registration screen is reported under "Authentication", not under a name built from the
   * field.
   */
  public static String RegisterScreen = "Authentication";
  public static String CategoryScreen = "Category";
  public static String DealerScreen = "Dealer";
  public static String ProductListScreen = "ProductList";
  public static String SocialMedia = "SocialMedia";
  public static String SearchScreen = "Search";
  public static String CompareScreen = "Compare";
  public static String TileCalculatorScreen = "TileCalculator";
  public static String WebPageScreen = "WebPage";
  public static String RecentlyViewedScreen = "RecentlyViewed";
  public static String NewLaunchesScreen = "NewLaunches";
  public static String WishListScreen = "WishList";
  public static String ProductDetailScreen = "ProductDetail";
  public static String CataloguesScreen = "Catalogue";
  public static String BlogsScreen = "Blogs";
  public static String NewsScreen = "News";
  public static String TvcScreen = "TvcScreen";
  /**
   * This value contains a space, unlike the other names here.
   */
  public static String QuoteScreen = "Request Quote";
  /**
   * DeeplinkScreen and NotificationScreen share the value "Notification", so analytics cannot tell
   * the two apart by name.
   */
  public static String DeeplinkScreen = "Notification";
  public static String EditProfileScreen = "EditProfile";
  public static String NotificationScreen = "Notification";
}
