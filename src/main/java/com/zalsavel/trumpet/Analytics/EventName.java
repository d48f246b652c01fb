/*
 * Holds the string keys sent as analytics event names: a screen-view key, sign-in and sign-out,
 * then user actions on products, the wishlist, comparison, dealers, content and search. Callers
 * read each value straight from the static field.
 */
package com.zalsavel.trumpet.Analytics;

public class EventName {
  /**
   * Unlike the lowercase, underscore-separated keys below, this value is the capitalised single
   * word "View".
   */
  public static String ScreenView = "View";
  public static String LOG_IN = "sign_in";
  public static String LOG_OUT = "sign_out";

  public static String RequestQuote = "request_quote";
  public static String AddToWishlist = "add_to_wishlist";
  public static String RemoveFromWishlist = "remove_from_wishlist";
  public static String ClearWishlist = "clear_wishlist";
  public static String AddToCompare = "add_to_compare";
  public static String RemoveFromCompare = "remove_from_compare";
  public static String CallDealer = "call_dealer";
  public static String MailDealer = "mail_dealer";
  public static String ChangeLocation = "change_location";
  public static String locateDealer = "locate_dealer";
  public static String OpenVisualizer = "open_visualizer";
  public static String ChangePincode = "change_pincode";
  public static String OpenPDF = "open_pdf";
  public static String Share = "product_share";
  public static String BlogsOpen = "blogs_open";
  public static String NewsOpen = "news_open";
  public static String SearchTerm = "search_term";
  public static String notification = "notification";
}
