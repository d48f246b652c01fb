package com.zalsavel.trumpet

import android.support.v4.widget.DrawerLayout
import com.zalsavel.trumpet.AppComponents.HomeActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppRunner::class)
class LaunchTest {
    @Before
    fun setUp() = Ui.reset()

    @Test
    fun launchReachesHomeWithDrawerAndHeader() {
        val home: HomeActivity = Ui.launch()
        assertNotNull(home.findViewById<DrawerLayout>(R.id.drawerLayout))
        assertTrue(home.findViewById<android.view.View>(R.id.btnNotification).isShown)
    }
}
