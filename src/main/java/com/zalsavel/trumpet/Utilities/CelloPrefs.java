/*
 * Declares five fixed constants; their ordinals follow declaration order from zero.
 */
package com.zalsavel.trumpet.Utilities;

public enum CelloPrefs {
        CELLO_PREFS,
        LOGIN_USER_KEY,
        HOMEPAGE_KEY,
        NAV_KEY,
        USER_LOCATION_KEY;
}
