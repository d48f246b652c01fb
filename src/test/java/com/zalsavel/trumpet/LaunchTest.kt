/*
 * Robolectric tests of app start-up. The first test launches the home screen and checks that it
 * has the side drawer and a visible notification button. The second builds the splash screen,
 * advances the main looper five seconds and then checks that the splash is finishing. After the
 * splash is destroyed, its stars view must keep one visibility value.
 */
package com.zalsavel.trumpet

import android.os.Looper
import android.support.v4.widget.DrawerLayout
import android.view.View
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.AppComponents.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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

    @Test
    fun splashStarsStopBlinkingOnceTheSplashIsGone() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Advances the main looper's clock by five seconds so any step timed within that span
        // runs; the assertion then expects the splash to be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(splash.get().isFinishing)
        splash.pause().stop().destroy()
        // A blink already under way may still land; after it the stars keep still.
        Thread.sleep(1000)
        Ui.idle()
        val stars = splash.get().findViewById<View>(R.id.stars)
        val seen = HashSet<Int>()
        // Samples the stars' visibility for 1.5 s of real time, about every 20 ms; the set must
        // hold only the final value, so any blink after the wait fails the test.
        val end = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < end) {
            Ui.idle()
            seen.add(stars.visibility)
            Thread.sleep(20)
        }
        assertEquals(setOf(stars.visibility), seen)
    }
}
