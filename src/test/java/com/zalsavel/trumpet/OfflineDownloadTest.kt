/*
 * Tests downloading product categories for offline use from their home-page tiles. It checks the
 * progress circle, the result toast, the button icon switching between download and delete, the
 * stored database rows and image files, queue order, the nothing-to-download message, offline
 * browsing and cancelling on exit. The helpers find a tile by its shown name, then its download
 * button and that button's icon resource. download() clicks the button and runs started services
 * until Constants.downloadQueue is empty. Every test shares that queue and the SQLiteHandler
 * database, and setUp grants storage write permission before each test.
 */
package com.zalsavel.trumpet

import android.Manifest
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Utilities.Constants
import com.zalsavel.trumpet.db.SQLiteHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AppRunner::class)
class OfflineDownloadTest {
    /**
     * Getters rather than stored values, so each use reads the application and handler of the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = SQLiteHandler.getHandler(app)

    @Before
    fun setUp() {
        Ui.reset()
        // Grants the permission up front, so the app finds it already held when a download starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The category tile (not the option slider entry) that shows this name. */
    private fun tile(root: View, name: String): View {
        // Holds the first match; the walk keeps visiting the remaining views but ignores later
        // matches.
        var found: View? = null
        fun walk(v: View) {
            // Only a shown categoryName TextView with exactly this text counts, which skips hidden
            // copies; its parent is taken as the tile.
            if (found == null && v.isShown && v.id == R.id.categoryName && (v as TextView).text == name) found = v.parent as View
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        // A missing tile fails the test with the category name in the message.
        return found ?: throw AssertionError("no tile $name")
    }

    private fun button(home: HomeActivity, name: String) = tile(home.window.decorView, name).findViewById<ImageButton>(R.id.btnDownload)
    /**
     * The resource id the button's drawable was created from; the tests compare it with
     * R.drawable.delete and R.drawable.download_arrow.
     */
    private fun icon(b: ImageButton) = shadowOf(b.drawable).createdFromResId

    /** Taps the tile's download button and runs the download until the queue is empty. */
    private fun download(home: HomeActivity, name: String) {
        button(home, name).performClick()
        // The condition runs any started services and is true once the download queue is empty.
        Ui.waitFor("download of $name") { Ui.runStartedServices(); Constants.downloadQueue.downloadList.isEmpty() }
    }

    @Test
    fun downloadCategoryFromItsTile() {
        val home = Ui.launch()
        button(home, "Floor Tiles").performClick()
        // The progress circle must be visible straight after the click, before any service has
        // run.
        assertEquals(View.VISIBLE, tile(home.window.decorView, "Floor Tiles").findViewById<View>(R.id.circleView).visibility)
        // Category id "11" is the one the Floor Tiles tile queues, as the database checks below
        // confirm; afterDownload being set marks the entry as ready.
        Ui.waitFor("offline data") { Constants.getDownloadLib("11")?.afterDownload != null }
        val lib = Constants.getDownloadLib("11")!!
        Ui.waitFor("download") { Ui.runStartedServices(); Constants.downloadQueue.downloadList.isEmpty() }
        assertEquals(100, lib.progress)
        assertEquals("Floor Tiles downloaded successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.delete, icon(button(home, "Floor Tiles")))
        assertTrue(db.isCategoryExists("11"))
        val products = db.getProducts("11")
        assertTrue(products.map { it.name }.contains("Carrara White Marble"))
        // Each stored image path is the file DownloadLib wrote (Utilities.getDownloadPath).
        for (p in products) assertTrue(p.productimage, File(p.productimage).isFile && p.productimage.startsWith(Constants.basePath + "/.Products/"))
    }

    @Test
    fun categoryWithNothingToDownloadShowsItsMessage() {
        val home = Ui.launch()
        // The MORE tile's image opens the list of all categories, where Bath Accessories is shown.
        tile(home.window.decorView, "MORE").findViewById<View>(R.id.moreImage).performClick()
        Ui.waitFor("all categories") { Ui.texts(home).contains("Bath Accessories") }
        val b = tile(home.window.decorView, "Bath Accessories").findViewById<ImageButton>(R.id.btnDownload)
        b.performClick()
        // Bath Accessories has nothing to download, so the expected toast is the
        // nothing_to_download string.
        Ui.waitFor("message") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.nothing_to_download) }
        // The button stays visible, nothing is queued and category "25" is not stored.
        assertEquals(View.VISIBLE, b.visibility)
        assertTrue(Constants.downloadQueue.downloadList.isEmpty())
        assertFalse(db.isCategoryExists("25"))
    }

    @Test
    fun secondQueuedCategoryStartsWhenFirstEnds() {
        val home = Ui.launch()
        button(home, "Floor Tiles").performClick()
        // Waits until the first download's service has started, so the second click must queue
        // behind it.
        Ui.waitFor("first started") { shadowOf(app).peekNextStartedService() != null }
        button(home, "Wall Tiles").performClick()
        Ui.waitFor("second queued") { Constants.getDownloadLib("12")?.afterDownload != null }
        val started = ArrayList<String>()
        Ui.waitFor("both downloads") {
            // Records each started service's "id" extra in start order; when "12" starts, "11"
            // must already be in the database, which proves the second download waited for the
            // first to end.
            for (intent in Ui.runStartedServices()) {
                started.add(intent.getStringExtra("id")!!)
                if (started.last() == "12") assertTrue("second started before the first ended", db.isCategoryExists("11"))
            }
            Constants.downloadQueue.downloadList.isEmpty()
        }
        // After the queue empties and the looper idles, no further service may be waiting to
        // start.
        Ui.idle()
        assertNull(shadowOf(app).peekNextStartedService())
        assertEquals(listOf("11", "12"), started)
        assertTrue(db.isCategoryExists("12"))
    }

    @Test
    fun deleteDownloadedCategoryFromItsTile() {
        val home = Ui.launch()
        download(home, "Floor Tiles")
        button(home, "Floor Tiles").performClick()
        assertFalse(db.isCategoryExists("11"))
        assertEquals(R.drawable.download_arrow, icon(button(home, "Floor Tiles")))
    }

    @Test
    fun openDownloadedCategoryOffline() {
        val home = Ui.launch()
        download(home, "Floor Tiles")
        // A null active network makes the app see no connection, so the list and detail below must
        // come from the stored data.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tile(home.window.decorView, "Floor Tiles").performClick()
        Ui.waitFor("offline list") { Ui.texts(home).containsAll(listOf("Floor Tiles", "Carrara White Marble", "Oak Wood Plank")) }
        Ui.tap(home, "Carrara White Marble")
        Ui.waitFor("offline detail") { Ui.texts(home).containsAll(listOf("₹ 1250", "Stain resistant surface")) }
    }

    @Test
    fun stopDownloadsOnExit() {
        val home = Ui.launch()
        for (name in listOf("Floor Tiles", "Wall Tiles", "Outdoor Tiles")) button(home, name).performClick()
        // Waits until all three entries in the queue are ready before leaving.
        Ui.waitFor("all queued") { Constants.downloadQueue.downloadList.all { it.afterDownload != null } }
        home.onBackPressed()
        // Confirms the exit dialog by tapping its "yes" button.
        Ui.view(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.yes)).performClick()
        // Runs whatever services were started so any cancellation takes effect; afterwards the
        // queue is empty, no service is pending and none of the three categories is stored.
        Ui.runStartedServices()
        Ui.idle()
        assertTrue(home.isFinishing)
        assertTrue(Constants.downloadQueue.downloadList.isEmpty())
        assertNull(shadowOf(app).peekNextStartedService())
        assertTrue(listOf("11", "12", "13").none { db.isCategoryExists(it) })
    }
}
