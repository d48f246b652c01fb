/*
 * Screen-wide flags kept in static fields; both start false.
 */
package com.zalsavel.trumpet.Utilities;

public class Tools {
    public static boolean backPressedSearchFragment = false;
    public static boolean backPressedNotificationFragment = false;
}
