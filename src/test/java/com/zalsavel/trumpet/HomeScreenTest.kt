/*
 * Robolectric tests of HomeActivity's home page, tabs, banners, option bar, drawer, header buttons
 * and back handling against the stub backend. They also cover failed calls and cached fallbacks
 * when the trumpet.backend property points elsewhere. Several helpers imitate a user more closely
 * than performClick does: touch sends real down and up events at a view's centre, frames draws the
 * window in 33 ms steps, and drawerRows scrolls the drawer list to collect rows that are not laid
 * out yet. opened checks the current fragment's type and texts, and wraps a timeout with what was
 * really on screen. backendUp runs after every test.
 */
package com.zalsavel.trumpet

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import com.daimajia.slider.library.SliderLayout
import com.dorvatec.downloadlib.DownloadLib
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.AppComponents.RegisterActivity
import com.zalsavel.trumpet.AppComponents.SplashActivity
import com.zalsavel.trumpet.Fragments.*
import com.zalsavel.trumpet.Utilities.Constants
import com.zalsavel.trumpet.Utilities.Utilities
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Backend
import java.time.Duration

@RunWith(AppRunner::class)
class HomeScreenTest {
    @Before
    fun setUp() = Ui.reset()

    /**
     * Runs after each test, whether it passed or failed, so a test that called backendDown cannot
     * leave later tests pointed at the failing address. It is also called directly in the middle
     * of a test.
     */
    @After
    fun backendUp() {
        System.setProperty("trumpet.backend", Backend.server.baseUrl())
    }

    /**
     * Only the property changes; the stub server itself is left as it is.
     */
    private fun backendDown() = System.setProperty("trumpet.backend", "http://127.0.0.1:9/")

    /** The home page's scrolling column: banner, sections, footer. */
    private fun page(home: HomeActivity) = home.supportFragmentManager.findFragmentByTag("HomePage")!!.view!!.findViewById<ViewGroup>(R.id.container)

    /**
     * Returns the first direct child of the page column whose texts include the title exactly.
     * first throws if no section has it.
     */
    private fun section(home: HomeActivity, title: String): View =
        page(home).let { p -> (0 until p.childCount).map { p.getChildAt(it) }.first { title in Ui.texts(it) } }

    /** A finger tap at the centre of the view, scrolled into sight first. */
    private fun touch(v: View) {
        // With immediate set to true, the parents scroll the whole view into sight before its
        // coordinates are read.
        v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
        Ui.idle()
        // Coordinates are taken in window space because the events are sent to the root view.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        val y = at[1] + v.height / 2f
        val t = SystemClock.uptimeMillis()
        // Both events share the down time t, and the up comes 50 ms after the down.
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        Ui.idle()
    }

    /**
     * reified lets the helper check is T and read the class's simple name for the failure message.
     * The limit passed here is 8000.
     */
    private inline fun <reified T : Fragment> opened(home: HomeActivity, vararg shows: String): T {
        try { Ui.waitFor("${T::class.simpleName} showing ${shows.toList()}", 8000) { home.currentFragment() is T && Ui.texts(home).containsAll(shows.toList()) } }
        catch (e: AssertionError) { throw AssertionError(e.message + " but " + home.currentFragment() + " shows " + Ui.texts(home)) }
        return home.currentFragment() as T
    }

    /** Back once the screen's replies have landed, then the closing animations. */
    private fun back(home: HomeActivity) {
        Ui.settle()
        home.onBackPressed()
        frames(home)
    }

    /** A second of screen frames, so animations such as the drawer's slide end. */
    private fun frames(home: HomeActivity) {
        val screen = home.window.decorView
        // The bitmap is sized to the decor view, so the decor view must already be laid out with a
        // nonzero size.
        val canvas = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
        // 30 rounds of 33 ms come to 990 ms. Each round advances the main looper and then draws
        // the screen, which lets animations move forward frame by frame.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33))
            screen.draw(canvas)
        }
    }

    /** The current screen's grid scrolled to its last item. */
    private fun scrolledToEnd(home: HomeActivity): List<String> {
        val grid = home.currentFragment()!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Only the items attached after this scroll are reported, so earlier items may be missing
        // from the result.
        grid.scrollToPosition(grid.adapter!!.itemCount - 1)
        Ui.idle()
        return Ui.texts(grid)
    }

    private fun openDrawer(home: HomeActivity): View {
        // Opens the start drawer without animation and passes Ui.waitFor a limit of 5000 for its
        // rows to show. It returns nav_view, the view callers tap inside.
        home.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START, false)
        Ui.waitFor("drawer rows", 5000) { Ui.texts(home.findViewById<View>(R.id.drawerList)).isNotEmpty() }
        return home.findViewById(R.id.nav_view)
    }

    /** The drawer's rows, scrolling its list as a user would to reach the lower ones. */
    private fun drawerRows(home: HomeActivity, until: String? = null): List<String> {
        val list = home.findViewById<ListView>(R.id.drawerList)
        // A LinkedHashSet keeps rows in the order first seen and drops rows seen again after later
        // scrolls.
        val rows = LinkedHashSet<String>()
        for (i in 0 until list.count) {
            // Selecting row i scrolls the list so that it is attached before the texts are read.
            list.setSelection(i)
            Ui.idle()
            rows.addAll(Ui.texts(list))
            // The scan stops once the wanted row has been seen. A null until never matches, so the
            // scan then covers every row.
            if (until in rows) break
        }
        return rows.toList()
    }

    private fun tapDrawerRow(home: HomeActivity, text: String) {
        openDrawer(home)
        drawerRows(home, text)
        // The row is reached with drawerRows first, then touched. frames lets the drawer's closing
        // slide finish.
        touch(Ui.view(home.findViewById<View>(R.id.drawerList), text))
        frames(home)
    }

    private fun loadedUrl(home: HomeActivity) = shadowOf(home.currentFragment()!!.view!!.findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    @Test
    fun homePageLoads() {
        val home = Ui.launch()
        val page = page(home)
        // The banner slider is the first child of the page column.
        assertTrue(page.getChildAt(0) is SliderLayout)
        val texts = Ui.texts(page)
        val sections = listOf("Shop by Category", "New Launches", "Offers", "Bathware Favourites")
        // The filter keeps the page's own order, so the section titles must appear in exactly this
        // order.
        assertEquals(sections, texts.filter { it in sections })
        // The footer text is the last text on the page.
        assertEquals("Copyright. All rights reserved.", texts.last())
    }

    @Test
    fun homeCallFailingWithNothingCachedShowsErrorWithRetry() {
        // Set before the first launch, so the home call fails while nothing is cached.
        backendDown()
        val home = Ui.launch()
        Ui.waitFor("error layout") { "Retry" in Ui.texts(home) }
        assertTrue("No internet connection." in Ui.texts(home))
        backendUp()
        Ui.tap(home, "Retry")
        Ui.waitFor("home page after retry") { "Shop by Category" in Ui.texts(home) }
        // Once the retry succeeds, the error layout with Retry is gone.
        assertFalse("Retry" in Ui.texts(home))
    }

    @Test
    fun nextStartShowsCachedPageAndDrawerWhenBackendIsDown() {
        // The first launch loads the page while the backend is up. The second launch, with the
        // backend down, must show that page and the drawer and no Retry.
        Ui.launch()
        backendDown()
        val home = Ui.launch()
        assertTrue("Shop by Category" in Ui.texts(page(home)))
        openDrawer(home)
        Ui.waitFor("cached drawer") { "TV Commercials" in drawerRows(home) }
        assertFalse("Retry" in Ui.texts(home))
    }

    @Test
    fun categoryAndCatalogueTabsSwitchTheGrid() {
        val home = Ui.launch()
        val tabs = home.findViewById<View>(R.id.actionbar_container)
        val categories = Ui.texts(section(home, "Shop by Category"))
        // The category grid shows only part of the categories plus MORE; "Wash Basins" is absent
        // from it.
        assertTrue(categories.containsAll(listOf("Tiles", "Showers", "MORE")))
        assertFalse("Wash Basins" in categories)
        Ui.tap(tabs, "Catalogues")
        val catalogues = Ui.texts(page(home))
        assertTrue(catalogues.containsAll(listOf("Floor Tiles 2024", "Basin Guide", "MORE")))
        // Switching to the catalogue tab replaces the category tiles instead of adding to them.
        assertFalse("Design Ideas" in catalogues || "Floor Tiles" in catalogues)
        Ui.tap(tabs, "Categories")
        assertTrue("Floor Tiles" in Ui.texts(page(home)))
    }

    @Test
    fun refreshLandingAfterTheCatalogueTabKeepsItsGrid() {
        Ui.launch()
        // The next start shows the cached page; the backend answers its refresh after the tap.
        val home = synchronized(Backend.server) {
            val app = RuntimeEnvironment.getApplication()
            // The splash starts from the launcher intent. Five seconds of looper time pass before
            // its next started activity is read.
            val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            // HomeActivity is built from the intent the splash started, and Catalogues is tapped
            // before the monitor is released.
            Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash.get()).nextStartedActivity).setup().get()
                .also { Ui.tap(it.findViewById<View>(R.id.actionbar_container), "Catalogues") }
        }
        Ui.settle()
        // Once the refresh has been allowed to land, the catalogue grid must still be the one
        // shown.
        assertTrue("Floor Tiles 2024" in Ui.texts(page(home)))
    }

    @Test
    fun bannerTapsOpenProductListOrBrowser() {
        val home = Ui.launch()
        val top = page(home).getChildAt(0) as SliderLayout
        // Shows slide 0 without animation, so the touch hits a known banner.
        top.setCurrentPosition(0, false)
        touch(top)
        // The first banner opens a product list whose "title" argument is Tiles.
        assertEquals("Tiles", opened<ProductListFragment>(home, "Carrara White Marble").arguments!!.getString("title"))
        back(home)
        (page(home).getChildAt(0) as SliderLayout).let { it.setCurrentPosition(2, false); Ui.idle(); touch(it) }
        assertEquals(Backend.server.baseUrl() + "tvc/monsoon.mp4", shadowOf(home).nextStartedActivity.dataString)
        touch(section(home, "Offers").findViewById(R.id.bannerSlider))
        opened<ProductListFragment>(home, "Floor Tiles", "Oak Wood Plank")
    }

    @Test
    fun categoryTileAndMoreTilesOpenTheirScreens() {
        val home = Ui.launch()
        Ui.tap(section(home, "Shop by Category"), "Floor Tiles")
        opened<ProductListFragment>(home, "Oak Wood Plank")
        back(home)
        touch(Ui.view(page(home), "MORE"))
        opened<MoreCategoryFragment>(home, "Wash Basins", "Toilets")
        back(home)
        Ui.tap(home.findViewById<View>(R.id.actionbar_container), "Catalogues")
        touch(Ui.view(page(home), "MORE"))
        opened<MoreCatalogueFragment>(home, "Floor Tiles 2024")
        // "Design Ideas" shows only once the catalogue grid is scrolled to its end.
        assertTrue("Design Ideas" in scrolledToEnd(home))
    }

    @Test
    fun optionBarOpensItsScreens() {
        val home = Ui.launch()
        // The bar is looked up again at each use instead of being held across navigation.
        val bar = { home.findViewById<ViewGroup>(R.id.optionSlider) }
        Ui.tap(bar(), "Tiles")
        opened<ProductListFragment>(home, "Carrara White Marble", "Oak Wood Plank")
        back(home)
        Ui.tap(bar(), "Bathware")
        opened<CategoryFragment>(home, "FAUCETS", "SHOWERS")
        back(home)
        Ui.tap(bar(), "Catalogues")
        opened<CatalogueFragment>(home, "Floor Tiles 2024")
        back(home)
        (bar().getChildAt(0) as RecyclerView).scrollToPosition(5)
        Ui.idle()
        Ui.tap(bar(), "Media Gallery")
        // Media Gallery loads a backend page with query parameters in a WebView.
        assertEquals(Backend.server.baseUrl() + "app-media-gallery?app=1&store=tiles&type=corporate_video", loadedUrl(home))
        back(home)
        (bar().getChildAt(0) as RecyclerView).scrollToPosition(5)
        Ui.idle()
        Ui.tap(bar(), "Our Showrooms")
        opened<WebViewFragment>(home, "Our Showrooms")
        assertEquals(Backend.server.baseUrl() + "app-showrooms", loadedUrl(home))
    }

    @Test
    fun bathwareCategoriesShowTabsWithRowsThatOpenTheList() {
        val home = Ui.launch()
        Ui.tap(home.findViewById<View>(R.id.optionSlider), "Bathware")
        opened<CategoryFragment>(home, "FAUCETS", "Basin Mixers", "Wall Mixers")
        Ui.tap(home, "SHOWERS")
        assertTrue(Ui.texts(home).containsAll(listOf("Overhead Showers", "Hand Showers")))
        assertFalse("Basin Mixers" in Ui.texts(home))
        Ui.tap(home, "View all")
        opened<ProductListFragment>(home, "Overhead Showers", "Rain Shower 200", "Thermostatic Panel")
    }

    @Test
    fun drawerRowsOpenProductListTvcAndWebPage() {
        val home = Ui.launch()
        openDrawer(home)
        val rows = drawerRows(home)
        // The first four drawer rows must appear in this order, and the other rows may be
        // anywhere.
        assertEquals(listOf("Home", "Tiles", "Bathware", "TV Commercials"), rows.take(4))
        assertTrue(rows.containsAll(listOf("About Us", "Contact Us", "Our Showrooms")))
        tapDrawerRow(home, "Bathware")
        opened<ProductListFragment>(home, "Arc Basin Mixer")
        back(home)
        tapDrawerRow(home, "TV Commercials")
        opened<TVCFragment>(home, "Monsoon Floors")
        back(home)
        tapDrawerRow(home, "Contact Us")
        opened<WebViewFragment>(home, "Contact Us")
        tapDrawerRow(home, "Home")
        Ui.tap(home.findViewById<View>(R.id.actionbar_container), "Catalogues")
        assertTrue("Floor Tiles 2024" in Ui.texts(page(home)))
    }

    @Test
    fun drawerRowsOpenTheirScreensWhenTheSocialLinksComeFirst() {
        val home = Ui.launch()
        // the backend's navigation reply with its social links section listed first
        val reply = JSONObject(Utilities.getNavigationBar(home))
        // Reads the reply's sections as a list of JSON objects.
        val sections = reply.getJSONArray("sections").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        // sortedBy on the boolean puts false first, so social_links sections come to the front.
        // The sort is stable, so other sections keep their order.
        reply.put("sections", JSONArray(sections.sortedBy { it.getString("type") != "social_links" }))
        home.drawerItemList.clear()
        // The drawer list is cleared first, and the reordered reply is then fed to success, as if
        // the navigation call had just returned it.
        home.success("navigation", reply, "")
        tapDrawerRow(home, "TV Commercials")
        opened<TVCFragment>(home, "Monsoon Floors")
    }

    @Test
    fun recreatedHomeKeepsItsScreensWithoutAddingThemAgain() {
        // a push notification's deep link opens the app on a product list, then the phone turns
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra("dp_id", "501").putExtra("dp_type", "category")
        val controller = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        opened<ProductListFragment>(controller.get(), "Carrara White Marble")
        Ui.settle()
        // recreate rebuilds the activity, as a rotation would. The product list must come back
        // without being added again.
        controller.recreate()
        val home = controller.get()
        opened<ProductListFragment>(home, "Carrara White Marble")
        back(home)
        opened<HomePageFragment>(home)
        // After back reaches the home page, the container holds exactly one child, so the home
        // page was not added twice.
        assertEquals(1, home.findViewById<ViewGroup>(R.id.container).childCount)
    }

    @Test
    fun drawerMenuRowsAndSocialIconsReachTheirScreens() {
        val home = Ui.launch()
        Ui.tap(openDrawer(home), "Where to Buy")
        opened<DealerLocatorFragment>(home)
        back(home)
        Ui.tap(openDrawer(home), "My Quotes")
        opened<RequestQuoteFragment>(home)
        back(home)
        Ui.tap(openDrawer(home), "Wishlist")
        // Wishlist and Sign In both start RegisterActivity instead of opening a screen inside
        // HomeActivity.
        assertEquals(RegisterActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        Ui.tap(openDrawer(home), "Sign In")
        assertEquals(RegisterActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        Ui.tap(openDrawer(home), "TW")
        val chooser = shadowOf(home).nextStartedActivity
        // The TW social icon starts a chooser whose wrapped intent views the Twitter URL.
        assertEquals("https://twitter.com/tileshop", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
    }

    @Test
    fun webPageScreenShowsTitleAndLoadsThePage() {
        val home = Ui.launch()
        tapDrawerRow(home, "About Us")
        opened<WebViewFragment>(home, "About Us")
        assertEquals(Backend.server.baseUrl() + "pages/about-us", loadedUrl(home))
    }

    @Test
    fun headerBellAndSearchOpenTheirScreens() {
        val home = Ui.launch()
        home.findViewById<View>(R.id.btnNotification).performClick()
        opened<NotificationFragment>(home)
        back(home)
        Shop.search(home, "marble")
        // Opening through search sets the list's "from" argument to "search".
        assertEquals("search", opened<ProductListFragment>(home, "Carrara White Marble").arguments!!.getString("from"))
    }

    @Test
    fun backClosesDrawerThenScreensThenAsksToExitOrStopDownloads() {
        val home = Ui.launch()
        openDrawer(home)
        back(home)
        // The first back only closes the drawer and leaves the home page in place.
        assertFalse(home.findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.START))
        assertTrue(home.currentFragment() is HomePageFragment)
        Ui.tap(home.findViewById<View>(R.id.optionSlider), "Tiles")
        opened<ProductListFragment>(home, "Carrara White Marble")
        Ui.tap(home, "Sort")
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.sortView).visibility)
        back(home)
        // Back hides the open sort panel before it leaves the product list.
        assertEquals(View.GONE, home.findViewById<View>(R.id.sortView).visibility)
        assertTrue(home.currentFragment() is ProductListFragment)
        back(home)
        assertTrue(home.currentFragment() is HomePageFragment)
        back(home)
        // Back on the home page asks for exit confirmation instead of finishing.
        assertTrue("Do you want to exit the app?" in Ui.texts(ShadowDialog.getLatestDialog().window!!.decorView))
        ShadowDialog.getLatestDialog().dismiss()
        // With an entry in the download queue, the next back shows a downloads-in-progress message
        // instead of the plain exit question.
        Constants.downloadQueue.downloadList.add(DownloadLib(home, "2"))
        back(home)
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("Downloads are in progress") })
    }
}
