/*
 * Robolectric tests that drive HomeActivity's catalogue grid, TV commercial list, news and blog
 * pages, notification list and push message handling against the stub backend, checking what each
 * screen shows and which intents it starts. Each test begins with setUp, which calls Ui.reset and
 * grants storage write permission, then launches the home screen and navigates by tapping visible
 * text. Before asserting, it passes Ui.waitFor a condition on the visible texts. Expected URLs are
 * built from the backend's base URL, read once per test instance. Tests that point the
 * trumpet.backend property elsewhere put it back in a finally block.
 */
package com.zalsavel.trumpet

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.FCM.MessagingService
import com.zalsavel.trumpet.Utilities.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Qualifiers set on the class apply to every test in it unless a test sets its own, as
 * catalogueGridDraggedBeforeANewSortLands does with a shorter screen.
 */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h1100dp") // tall enough for every drawer row
class ContentTest {
    /**
     * Application context used for permissions, strings, colours, the notification service and
     * intents started outside an activity.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Expected links are made by appending paths straight onto this value, for example base plus
     * "tvc/makeover.mp4".
     */
    private val base = stubserver.Backend.server.baseUrl()

    @Before
    fun setUp() {
        Ui.reset()
        // Granted before every test so that code paths needing storage writes, such as the
        // catalogue download, do not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Opens the catalogue screen from the option bar and returns only after "Floor Tiles 2024"
     * appears, so callers start from a loaded first page.
     */
    private fun openCatalogues(): HomeActivity {
        val home = Ui.launch()
        Ui.tap(home.findViewById<View>(R.id.optionSlider), "Catalogues")
        Ui.waitFor("catalogues") { "Floor Tiles 2024" in Ui.texts(home) }
        return home
    }

    /**
     * The double-bang calls throw if there is no current fragment or its view has not been created
     * yet.
     */
    private fun grid(home: HomeActivity) = home.currentFragment()!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Pops the next started activity and unwraps it when it is a chooser carrying the real intent
     * in EXTRA_INTENT. Each call consumes one intent, so calls must follow the order in which the
     * screen started them.
     */
    private fun started(home: HomeActivity): Intent = shadowOf(home).nextStartedActivity.let { it.getParcelableExtra(Intent.EXTRA_INTENT) ?: it }

    @Test
    fun catalogues() {
        val home = openCatalogues()
        // 13 items is the count the test expects once the second page has been appended to the
        // first.
        Ui.waitFor("second page") { grid(home).adapter!!.itemCount == 13 }
        Ui.tap(home, "Sort")
        Ui.tap(home, "Name (Z-A)")
        // The "Download" labels are dropped so that only card texts remain: the first title, its
        // date, then the next title in Z-A order.
        Ui.waitFor("sorted") { Ui.texts(grid(home)).filter { it != "Download" }.take(3) == listOf("Wooden Planks", "Feb 2023", "Wall Tiles 2024") }
    }

    @Test
    fun catalogueFilterNarrowsTheGrid() {
        val home = openCatalogues()
        Ui.tap(home, "Filter")
        // The drawer slides in on frames Robolectric does not draw: finish the slide.
        home.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(home.findViewById<View>(R.id.productlistDrawer), false)
        Ui.idle()
        val drawer = home.findViewById<View>(R.id.listDrawerContainer)
        Ui.tap(drawer, "Type")
        Ui.tap(drawer, "Corporate")
        Ui.tap(drawer, "Apply")
        // After the "Corporate" type is applied, exactly two cards remain, each shown as its title
        // followed by its date.
        Ui.waitFor("filtered") { Ui.texts(grid(home)).filter { it != "Download" } == listOf("Company Profile", "Apr 2023", "Design Ideas", "Sep 2022") }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun catalogueGridDraggedBeforeANewSortLands() {
        val home = openCatalogues()
        // Scrolls to the last item so the grid sits far from the top when the new sort is chosen.
        grid(home).scrollToPosition(grid(home).adapter!!.itemCount - 1)
        Ui.settle()
        Ui.tap(home, "Sort")
        // The finger drags the grid back up before the sorted page lands.
        synchronized(stubserver.Backend.server) {
            Ui.tap(home, "Name (Z-A)")
            grid(home).scrollBy(0, -grid(home).height)
        }
        // Even though the grid was dragged, the sorted first page must show from its top.
        Ui.waitFor("sorted") { Ui.texts(grid(home)).filter { it != "Download" }.take(3) == listOf("Wooden Planks", "Feb 2023", "Wall Tiles 2024") }
    }

    @Test
    fun catalogueShareSendsItsLink() {
        val home = openCatalogues()
        Ui.row(home, "Company Profile").findViewById<View>(R.id.btnShare).performClick()
        // The shared text is the title, a newline, "Pdf URL : " and then the file's URL on the
        // backend.
        assertEquals("Company Profile\nPdf URL : ${base}files/company-profile.pdf", started(home).getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun catalogueFile() {
        val home = openCatalogues()
        Ui.tap(home, "Wall Tiles 2024")
        // Tapping a catalogue shows a progress dialog straight away, before any download work has
        // run.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        Ui.runStartedServices()
        // An empty download queue is taken as the end of the download. After that point the dialog
        // must be closed and its progress text must read 100%.
        Ui.waitFor("download") { Constants.downloadQueue.downloadList.isEmpty() }
        assertFalse(dialog.isShowing)
        assertEquals("100%", dialog.findViewById<android.widget.TextView>(R.id.progress).text.toString())
        // "%PDF" is the standard PDF file header, so the saved file holds the document itself and
        // not some other reply.
        assertTrue(File(Constants.publicPath, "wall-tiles-2024.pdf").readText().startsWith("%PDF"))
        Ui.tap(home, "Open")
        val open = started(home)
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The view intent carries a content URI under the app's provider authority, not a plain
        // file path.
        assertTrue(open.dataString!!.matches(Regex("content://com\\.zalsavel\\.trumpet\\.provider/.*/wall-tiles-2024\\.pdf")))
    }

    @Test
    fun catalogueDownloadsOneAtATime() {
        val home = openCatalogues()
        Ui.tap(home, "Wall Tiles 2024")
        Ui.tap(home, "Floor Tiles 2024")
        // A second tap while a download is still queued only shows the download_progress toast,
        // and the queue keeps a single entry.
        assertEquals(app.getString(R.string.download_progress), ShadowToast.getTextOfLatestToast())
        assertEquals(1, Constants.downloadQueue.downloadList.size)
    }

    @Test
    fun tvc() {
        val home = Ui.launch()
        Ui.tapItem(Ui.openDrawer(home), "TV Commercials")
        Ui.waitFor("videos") { "A Home for Every Tile" in Ui.texts(home) }
        Ui.row(home, "Bathroom Makeover").findViewById<View>(R.id.videoBtn).performClick()
        val video = shadowOf(home).nextStartedActivity
        // The video button starts ACTION_VIEW on the video URL directly, with no chooser, so the
        // started intent is read without unwrapping.
        assertEquals(Intent.ACTION_VIEW, video.action)
        assertEquals("${base}tvc/makeover.mp4", video.dataString)
    }

    @Test
    fun tvcRetriesAfterTheBackendFails() {
        val home = Ui.launch()
        // Set after launch and before the tap, so that only the TV commercials request goes to the
        // failing address.
        System.setProperty("trumpet.backend", "http://127.0.0.1:1/")
        try {
            Ui.tapItem(Ui.openDrawer(home), "TV Commercials")
            Ui.waitFor("error") { "Retry" in Ui.texts(home) }
        } finally {
            // Restored in finally so that the retry and any later tests reach the stub backend
            // again, even if the wait above fails.
            System.setProperty("trumpet.backend", base)
        }
        assertTrue(app.getString(R.string.internet_error) in Ui.texts(home))
        Ui.tap(home, "Retry")
        Ui.waitFor("videos") { "Monsoon Floors" in Ui.texts(home) }
    }

    @Test
    fun newsAndBlogs() {
        val home = Ui.launch()
        // Each triple holds the drawer row to open, a title expected on that screen, and the page
        // path that the row's Read button loads.
        for ((row, title, page) in listOf(Triple("News", "New showroom opens in Pune", "pages/news-pune-showroom"),
                Triple("Blogs", "Matt or glossy?", "pages/blog-matt-or-glossy"))) {
            Ui.tapItem(Ui.openDrawer(home), row)
            Ui.waitFor(row) { title in Ui.texts(home) }
            Ui.tap(Ui.row(home, title), "Read")
            // The WebView shadow's last loaded URL must be the base URL joined with the page path.
            assertEquals(base + page, shadowOf(home.currentFragment()!!.view!!.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
    }

    @Test
    fun notifications() {
        val home = Ui.launch()
        home.findViewById<View>(R.id.btnNotification).performClick()
        Ui.waitFor("notifications") { "New faucets" in Ui.texts(home) }
        // The background colour of an unread card. Before anything is opened, the "Floor tiles"
        // card must have it.
        val unread = app.getColor(R.color.notification_color)
        assertEquals(unread, (Ui.row(home, "Floor tiles for every room") as CardView).cardBackgroundColor.defaultColor)
        Ui.tap(Ui.row(home, "Floor tiles for every room"), "View")
        Ui.waitFor("deep link") { "Carrara White Marble" in Ui.texts(home) }
        // Two back presses leave the deep-linked product list and then the notification screen,
        // with an idle after each one.
        repeat(2) { home.onBackPressed(); Ui.idle() }
        home.findViewById<View>(R.id.btnNotification).performClick()
        Ui.waitFor("notifications again") { "New faucets" in Ui.texts(home) }
        // Only the viewed notification turns white, while "Monsoon picks" keeps the unread colour,
        // so read state is kept per notification.
        assertEquals(app.getColor(R.color.white), (Ui.row(home, "Floor tiles for every room") as CardView).cardBackgroundColor.defaultColor)
        assertEquals(unread, (Ui.row(home, "Monsoon picks") as CardView).cardBackgroundColor.defaultColor)
    }

    /**
     * Builds the messaging service through its create step and hands the message straight to
     * onMessageReceived, without any Firebase delivery.
     */
    private fun push(message: RemoteMessage) = Robolectric.buildService(MessagingService::class.java).create().get().onMessageReceived(message)

    /**
     * single() fails the test unless exactly one notification has been posted.
     */
    private fun posted() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()

    @Test
    fun pushDataMessage() {
        val home = Ui.launch()
        // A data-only message whose dp_id and dp_type are the deep-link keys, alongside its title
        // and message text.
        push(RemoteMessage(mapOf("dp_id" to "501", "dp_type" to "category", "title" to "Floor tiles", "message" to "For every room")))
        Ui.idle()
        val bell = home.findViewById<ImageButton>(R.id.btnNotification)
        // Receiving the push swaps the header bell to the notification_new drawable.
        assertEquals(R.drawable.notification_new, shadowOf(bell.drawable).createdFromResId)
        val notification = posted()
        assertEquals("Floor tiles", notification.extras.getString(android.app.Notification.EXTRA_TITLE))
        notification.contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, tap.component!!.className)
        // The tap intent is handed to the already running activity through onNewIntent, where the
        // deep link is then expected to open the product list.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, tap)
        Ui.waitFor("deep link") { "Carrara White Marble" in Ui.texts(home) }
    }

    @Test
    fun pushNotificationMessagePostsAPlainOne() {
        Ui.launch()
        // A message with no data entries, only a title and a body.
        push(RemoteMessage(emptyMap(), "Big sale", "Up to 30% off"))
        val notification = posted()
        assertEquals("Big sale", notification.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals("Up to 30% off", notification.extras.getString(android.app.Notification.EXTRA_TEXT))
        // The saved intent behind the notification has no dp_id, so tapping it carries no deep
        // link.
        assertNull(shadowOf(notification.contentIntent).savedIntent.getStringExtra("dp_id"))
    }

    @Test
    fun newPushTokenSubscribesToTheTopic() {
        Robolectric.buildService(MessagingService::class.java).create().get().onNewToken("token-1")
        // A new token must leave the "cello_android" topic among the FirebaseMessaging instance's
        // subscribed topics.
        assertTrue("cello_android" in FirebaseMessaging.getInstance().subscribedTopics)
    }
}
