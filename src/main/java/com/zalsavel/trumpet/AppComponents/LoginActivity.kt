/*
 * Empty activity with default AppCompat behaviour and no layout set.
 */
package com.zalsavel.trumpet.AppComponents

import android.support.v7.app.AppCompatActivity

class LoginActivity : AppCompatActivity() {
}
