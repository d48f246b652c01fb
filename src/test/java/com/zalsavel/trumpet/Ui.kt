package com.zalsavel.trumpet

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalsavel.trumpet.AppComponents.HomeActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests do as a user: start the app, wait for the screen, read and tap what it shows. */
object Ui {
    /**
     * A fresh start, as a new process has it: the backend's initial data, no signed-in user or
     * queued download, and none of the singletons an earlier test filled (Robolectric keeps statics).
     */
    fun reset() {
        // Replies still on their way to an earlier test's screens land and are dropped here.
        waitFor("earlier replies") { quiet() }
        idle()
        stubserver.Backend.server.reset()
        com.zalsavel.trumpet.Utilities.Constants.user = null
        com.zalsavel.trumpet.Utilities.Constants.downloadQueue.downloadList.clear()
        com.zalsavel.trumpet.Utilities.Constants.location = null
        com.zalsavel.trumpet.Utilities.Constants.tileCalProducts.clear()
        fun static(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
        (static(android.support.v4.content.FileProvider::class.java, "sCache").get(null) as MutableMap<*, *>).clear()
        static(android.support.v4.content.LocalBroadcastManager::class.java, "mInstance").set(null, null)
        static(com.zalsavel.trumpet.db.SQLiteHandler::class.java, "INSTANCE").set(null, null)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** True when no request of the app is on its way to the backend. */
    private fun quiet(): Boolean {
        val client = com.zalsavel.trumpet.Webservice.RetrofitClient.getClient(stubserver.Backend.server.baseUrl() + "rest/V1/").callFactory() as okhttp3.OkHttpClient
        return client.dispatcher().runningCallsCount() == 0 && client.dispatcher().queuedCallsCount() == 0
    }

    /** Waits until the replies to every request sent so far have landed on the screen. */
    fun settle() {
        do {
            waitFor("replies") { quiet() }
            idle()
        } while (!quiet())
    }

    /** Runs the main looper until cond holds; replies from the backend arrive on other threads. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Starts the manifest's launcher activity, lets the splash time pass and opens what it starts. */
    fun launch(onSplash: (Activity) -> Unit = {}): HomeActivity {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup()
        onSplash(splash.get())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next: Intent = shadowOf(splash.get()).nextStartedActivity
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        waitFor("home page") { home.supportFragmentManager.findFragmentByTag("HomePage") != null }
        settle()
        return home
    }

    /** Texts of the shown TextViews (buttons included) under the view, in layout order. */
    fun texts(root: Any): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(if (root is Activity) root.window.decorView else root as View)
        return out
    }

    /** The shown view whose text is exactly text. */
    fun view(root: Any, text: String): View {
        var found: View? = null
        fun walk(v: View) {
            if (found != null || !v.isShown) return
            if (v is TextView && v.text.toString() == text) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(if (root is Activity) root.window.decorView else root as View)
        return found ?: throw AssertionError("no view shows \"$text\" in ${texts(root)}")
    }

    /** Taps the shown view with that text, or its nearest clickable parent. */
    fun tap(root: Any, text: String) {
        var v: View? = view(root, text)
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view(root, text)).performClick()
        idle()
    }

    /** The host's part: runs each service the app started, as Android would (Robolectric does not); gives their intents. */
    fun runStartedServices(): List<Intent> {
        val run = ArrayList<Intent>()
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return run
            val service = Class.forName(intent.component!!.className) as Class<android.app.Service>
            Robolectric.buildService(service, intent).create().get().onStartCommand(intent, 0, 1)
            run.add(intent)
        }
    }

    /** Taps the shown list row (ListView, dialog or sheet list) that holds text, as its item click. */
    fun tapItem(root: Any, text: String) {
        var row = view(root, text)
        while (row.parent !is android.widget.AdapterView<*>) row = row.parent as View
        val list = row.parent as android.widget.AdapterView<*>
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.getItemIdAtPosition(position))
        idle()
    }

    /** Opens the navigation drawer of HomeActivity at once; gives the drawer's view. */
    fun openDrawer(home: Activity): View {
        home.findViewById<android.support.v4.widget.DrawerLayout>(R.id.drawerLayout).openDrawer(android.view.Gravity.START, false)
        idle()
        return home.findViewById(R.id.nav_view)
    }

    /** The shown row of a RecyclerView (its direct child) that holds text. */
    fun row(root: Any, text: String): View {
        var row = view(root, text)
        while (row.parent !is android.support.v7.widget.RecyclerView) row = row.parent as View
        return row
    }
}
