package com.zalsavel.trumpet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command, not a test: launches the app as a phone would against the backend
 * replacement, prints what the home screen shows and saves screenshots under target/.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val home = Ui.launch { splash ->
            println("== Splash screen: ${splash.javaClass.simpleName} ==")
            shot(splash.window.decorView, "splash.png")
        }
        repeat(100) { Ui.idle(); Thread.sleep(20) } // images arrive from the backend
        println("== Home screen ==")
        Ui.texts(home).forEach { println("  $it") }
        shot(home.window.decorView, "home.png")
        home.findViewById<android.support.v4.widget.DrawerLayout>(R.id.drawerLayout).openDrawer(android.view.Gravity.START, false)
        Ui.idle()
        println("== Drawer ==")
        Ui.texts(home.findViewById<View>(R.id.nav_view)).forEach { println("  $it") }
        shot(home.window.decorView, "drawer.png")
    }

    private fun shot(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target", name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
