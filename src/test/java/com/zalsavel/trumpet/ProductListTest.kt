/*
 * Tests the product list screens. The tests cover category tabs, the grid and list toggle, search
 * paging, empty results and broken links, new launches, recently viewed, deep-linked lists,
 * sorting, the filter panel, per-row wishlist, compare and share, and the wishlist's quote and
 * clear actions. Shop gathers the steps these tests and ProductDetailTest share: it finds the
 * fragment view in the main container, waits for a text, and navigates by "View all", the drawer,
 * sign-in, search, deep links and the share sheet. Most helpers read the RecyclerView of the
 * current screen and idle the main looper after each action, so the next step sees the result.
 */
package com.zalsavel.trumpet

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import androidx.test.platform.app.InstrumentationRegistry
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.AppComponents.RegisterActivity
import org.florescu.android.rangeseekbar.RangeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Steps of the product screens that both product test classes take. */
internal object Shop {
    /** The view of the screen in the main container. */
    fun screen(home: HomeActivity): View = home.supportFragmentManager.findFragmentById(R.id.container)!!.view!!

    /**
     * Looked up on each call, since the fragment in the container changes as the tests navigate.
     */
    fun rows(home: HomeActivity): RecyclerView = screen(home).findViewById(R.id.recyclerView)

    /**
     * Quotes the text in the wait's label, so a timeout names the text that never appeared.
     */
    fun waitText(root: Any, text: String) = Ui.waitFor("\"$text\"") { Ui.texts(root).contains(text) }

    /** Taps "View all" in the home section with that title. */
    fun viewAll(home: HomeActivity, section: String) {
        // Climbs from the section's title one parent at a time until the subtree holds "View all",
        // so the tap hits that section's link and not another section's; if no ancestor holds it,
        // the cast fails at the top of the hierarchy.
        var v = Ui.view(home, section)
        while ("View all" !in Ui.texts(v)) v = v.parent as View
        Ui.tap(v, "View all")
    }

    /** Opens the side drawer, taps the entry with that text and lets the drawer close. */
    fun drawer(home: HomeActivity, entry: String) {
        // Opens the drawer without animation; after the tap, settle() lets it close.
        home.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        Ui.idle()
        Ui.tap(home.findViewById<View>(R.id.nav_view), entry)
        settle(home)
    }

    /** Signs in on the sign-in screen the app has just started, as asha@example.com. */
    fun signIn(home: HomeActivity) {
        // Only works straight after the app has started the sign-in screen; the first started
        // activity must be RegisterActivity.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, intent.component!!.className)
        val login = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        // Email and password are compound views, and each one's txtField holds the input.
        login.findViewById<View>(R.id.email).findViewById<EditText>(R.id.txtField).setText("asha@example.com")
        login.findViewById<View>(R.id.password).findViewById<EditText>(R.id.txtField).setText("secret123")
        login.findViewById<View>(R.id.btnsignIn).performClick()
        // The sign-in screen finishing marks a completed sign-in.
        Ui.waitFor("sign-in") { login.isFinishing }
    }

    /** Taps the button (by id) of the shown row that holds that product name. */
    fun tapRow(home: HomeActivity, name: String, button: Int) {
        var row = Ui.view(rows(home), name)
        // Climbs to the direct child of the RecyclerView, that row's item view, so the button
        // lookup stays inside that row.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.findViewById<View>(button).performClick()
        Ui.idle()
    }

    /** The product names of the rows, in list order, once the list holds count rows; ends scrolled to the top. */
    fun names(home: HomeActivity, count: Int): List<String> {
        val list = rows(home)
        // The adapter must hold exactly count items and at least one row must be laid out.
        Ui.waitFor("$count rows") { list.adapter!!.itemCount == count && list.childCount > 0 }
        return (0 until count).map {
            // Scrolls each position into view first, because the RecyclerView holds view holders
            // only for rows near the screen; otherwise findViewHolderForAdapterPosition returns
            // null.
            list.scrollToPosition(it)
            Ui.idle()
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(R.id.txtProductName).text.toString()
        }.also { list.scrollToPosition(0); Ui.idle() }
    }

    /** Lets animations run to their end; drawers move only as they are drawn, so the screen is drawn as time passes. */
    fun settle(home: HomeActivity) = repeat(40) {
        // Forty steps of 25 ms add up to one second of looper time; each step draws the decor view
        // into a 1×1 bitmap so the drawer animation advances.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
        home.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    /** Searches as a user does: the toolbar's search button, the search screen's field, the keyboard's search key. */
    fun search(home: HomeActivity, term: String) {
        home.findViewById<View>(R.id.btnSearch).performClick()
        Ui.idle()
        val field = screen(home).findViewById<EditText>(R.id.search_bar)
        field.setText(term)
        Ui.settle()
        // Sends IME_ACTION_SEARCH to the field, as the keyboard's search key would.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        Ui.idle()
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Delivers a push notification's deep link to the running app. */
    fun deepLink(home: HomeActivity, id: String, type: String) {
        // The dp_id and dp_type extras go to the running home through onNewIntent, without
        // starting a new activity.
        val intent = Intent(home, HomeActivity::class.java).putExtra("dp_id", id).putExtra("dp_type", type)
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, intent)
        Ui.idle()
    }

    /** Lets an app that takes shared images be installed; returns its package. */
    fun installShareTarget(): String {
        val app = RuntimeEnvironment.getApplication()
        val chat = ComponentName("com.example.chat", "com.example.chat.ShareActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(chat)
        shadowOf(app.packageManager).addIntentFilterForActivity(chat, IntentFilter(Intent.ACTION_SEND, "image/*"))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return chat.packageName
    }

    /** Picks the first app in the "Share via..." sheet and returns what the app started. */
    fun shareToFirstApp(home: HomeActivity): Intent {
        // Waits for the latest dialog to be showing with the "Share via..." title.
        Ui.waitFor("share sheet") { ShadowDialog.getLatestDialog()?.isShowing == true && "Share via..." in Ui.texts(dialog().window!!.decorView) }
        val grid = findGrid(dialog().window!!.decorView)!!
        // Clicks the first item of the sheet's grid; the intent home then starts is what was sent.
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        return shadowOf(home).nextStartedActivity
    }

    /**
     * Depth first: returns the first GridView found, or null when there is none.
     */
    private fun findGrid(v: View): GridView? = v as? GridView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findGrid(g.getChildAt(it)) } }
}

@RunWith(AppRunner::class)
class ProductListTest {
    @Before
    fun setUp() = Ui.reset()

    /**
     * Opens Bathware through the "View all" link of the Bathware Favourites section and waits for
     * its first product.
     */
    private fun bathware(): HomeActivity = Ui.launch().also {
        Shop.viewAll(it, "Bathware Favourites")
        Shop.waitText(it, "Arc Basin Mixer")
    }

    @Test
    fun categoryListShowsRowsAndSubcategoryTabs() {
        val home = bathware()
        val texts = Ui.texts(Shop.screen(home))
        assertTrue(texts.containsAll(listOf("Bathware", "FAUCETS", "SHOWERS", "Arc Basin Mixer", "₹ 4850", "Sort", "Filter")))
        // "Clear all" belongs to the wishlist list, so the category list must not show it.
        assertFalse("Clear all" in texts)
        Ui.tap(Shop.screen(home), "SHOWERS")
        val showers = listOf("Rain Shower 200", "Hand Shower Set", "Thermostatic Panel")
        // The SHOWERS tab lists three products; opening search and going back must bring back the
        // same three rows in the same order.
        assertEquals(showers, Shop.names(home, 3))
        home.findViewById<View>(R.id.btnSearch).performClick()
        Ui.idle()
        home.onBackPressed()
        Ui.settle()
        assertEquals(showers, Shop.names(home, 3))
    }

    @Test
    fun gridListToggleAndRowOpensDetail() {
        val home = bathware()
        home.findViewById<View>(R.id.btnToggleList).performClick()
        // The toggle switches the grid to a single-column list.
        assertEquals(1, (Shop.rows(home).layoutManager as GridLayoutManager).spanCount)
        Shop.waitText(Shop.rows(home), "Arc Basin Mixer")
        Ui.tap(Shop.rows(home), "Arc Basin Mixer")
        Shop.waitText(home, "BW-FC-116")
    }

    @Test
    fun searchResultsPageOnScrollWithoutReplacingRows() {
        val home = Ui.launch()
        Shop.search(home, "tile")
        // The search finds 15 products but the first page holds 10; scrolling to row 9, the last
        // loaded row, must append the other 5 and keep the first 10 unchanged, with "Patterned
        // Cement" last.
        Shop.waitText(home, "Search for 'tile' - 15 found")
        val names = Shop.names(home, 10)
        Shop.rows(home).scrollToPosition(9)
        val all = Shop.names(home, 15)
        assertEquals(names, all.take(10))
        assertEquals("Patterned Cement", all.last())
    }

    @Test
    fun emptySearchAndBrokenLinkShowTheirMessage() {
        val home = Ui.launch()
        Shop.search(home, "zzz")
        // A search with no results shows "No Data found" and a count of 0; a product link with id
        // "999" shows the broken-link message with Retry.
        Shop.waitText(Shop.screen(home), "No Data found")
        assertTrue("Search for 'zzz' - 0 found" in Ui.texts(Shop.screen(home)))
        Shop.deepLink(home, "999", "product")
        Shop.waitText(Shop.screen(home), "This link is no longer available")
        assertTrue("Retry" in Ui.texts(Shop.screen(home)))
    }

    @Test
    fun newLaunchesKeepItsRowsAfterDetailAndBack() {
        val home = Ui.launch()
        Shop.viewAll(home, "New Launches")
        // New Launches holds 8 rows; after a detail and back, the same 8 must come back in the
        // same order.
        val launches = Shop.names(home, 8)
        assertEquals("Carrara White Marble", launches.first())
        Ui.tap(Shop.rows(home), "Carrara White Marble")
        Shop.waitText(home, "TL-FL-101")
        home.onBackPressed()
        Ui.idle()
        assertEquals(launches, Shop.names(home, 8))
    }

    @Test
    fun recentlyViewedOpensFromADetail() {
        val home = Ui.launch()
        Ui.tap(home, "Ivory Subway")
        Shop.waitText(home, "TL-WL-106")
        home.onBackPressed()
        Ui.idle()
        Ui.tap(home, "Stone Deck")
        Shop.waitText(home, "TL-OD-110")
        Shop.viewAll(home, "Recently Viewed")
        // The most recent view comes first: Stone Deck was opened after Ivory Subway.
        assertEquals(listOf("Stone Deck", "Ivory Subway"), Shop.names(home, 2))
        assertTrue("Recently Viewed" in Ui.texts(Shop.screen(home)))
    }

    @Test
    fun deepLinkedListAndCategory() {
        val home = Ui.launch()
        Shop.deepLink(home, "502", "product")
        Shop.waitText(Shop.screen(home), "Monsoon Picks")
        // A "product" link with id "502" opens the Monsoon Picks list of four rows in this order;
        // a "category" link with id "501" opens Floor Tiles with five rows.
        assertEquals(listOf("Slate Grey Rustic", "Terracotta Paver", "Stone Deck", "Pebble Grip"), Shop.names(home, 4))
        Shop.deepLink(home, "501", "category")
        Shop.waitText(Shop.screen(home), "Floor Tiles")
        assertEquals("Carrara White Marble", Shop.names(home, 5).first())
    }

    @Test
    fun sortSheetOrdersByPrice() {
        val home = bathware()
        Ui.tap(Shop.screen(home), "Sort")
        Ui.tap(home, "Price (High - Low)")
        // names() is inside the condition, so the rows are read again until the first one matches:
        // Thermostatic Panel has the highest price, Hand Shower Set the lowest.
        Ui.waitFor("sorted") { Shop.names(home, 10).first() == "Thermostatic Panel" }
        Ui.tap(Shop.screen(home), "Sort")
        Ui.tap(home, "Price (Low - High)")
        Ui.waitFor("sorted") { Shop.names(home, 10).first() == "Hand Shower Set" }
    }

    private fun floorTiles(): HomeActivity = Ui.launch().also {
        Shop.deepLink(it, "501", "category")
        // Returns once the Floor Tiles list holds its 5 rows.
        Shop.names(it, 5)
    }

    private fun filterPanel(home: HomeActivity): View {
        Ui.tap(Shop.screen(home), "Filter")
        // Lets the panel finish sliding in before its views are looked up.
        Shop.settle(home)
        return home.findViewById(R.id.listDrawerContainer)
    }

    /**
     * Drops every "X" text, leaving just the chip labels.
     */
    private fun chips(panel: View) = Ui.texts(panel.findViewById<View>(R.id.selectedItemContainer)).filter { it != "X" }

    @Test
    fun filterAppliesSingleAndMultiValuesAndKeepsThem() {
        val home = floorTiles()
        var panel = filterPanel(home)
        // The filter keys, in panel order.
        assertEquals(listOf("Price", "Size", "Finish", "Colour"), Ui.texts(panel.findViewById<View>(R.id.keyRecyclerView)))
        // Size takes one value, so 800x800 mm replaces 600x600 mm; Colour keeps several, so White
        // and Grey both stay, giving three chips.
        Ui.tap(panel, "Size")
        Ui.tap(panel, "600x600 mm")
        Ui.tap(panel, "800x800 mm")
        Ui.tap(panel, "Done")
        Ui.tap(panel, "Colour")
        Ui.tap(panel, "White")
        Ui.tap(panel, "Grey")
        assertEquals(setOf("800x800 mm", "White", "Grey"), chips(panel).toSet())
        Ui.tap(panel, "Apply")
        // Only "Carrara White Marble XL" matches size 800x800 mm with White or Grey.
        assertEquals(listOf("Carrara White Marble XL"), Shop.names(home, 1))
        panel = filterPanel(home)
        assertEquals(setOf("800x800 mm", "White", "Grey"), chips(panel).toSet())
        // Removes the size chip through the remove button beside it; with only the colour filter
        // left, four rows match.
        val chip = Ui.view(panel, "800x800 mm")
        (chip.parent as View).findViewById<View>(R.id.btnRemove).performClick()
        Ui.tap(panel, "Apply")
        assertEquals(listOf("Carrara White Marble", "Carrara White Marble Matt", "Carrara White Marble XL", "Slate Grey Rustic"), Shop.names(home, 4))
    }

    /** Whether the shown value row of the filter panel carries the selected mark. */
    private fun marked(panel: View, value: String) = R.drawable.selected ==
            shadowOf(Ui.row(panel.findViewById<View>(R.id.valueRecyclerView), value).findViewById<ImageView>(R.id.selectedIndicator).drawable).createdFromResId

    @Test
    fun filterMultiValuesToggleAndRemovedChipIsUnmarked() {
        val home = floorTiles()
        val panel = filterPanel(home)
        Ui.tap(panel, "Colour")
        Ui.tap(panel, "White")
        Ui.tap(panel, "Grey")
        assertTrue(marked(panel, "White") && marked(panel, "Grey"))
        // Tapping a marked value again unmarks it and removes its chip.
        Ui.tap(panel, "White")
        assertFalse(marked(panel, "White"))
        assertEquals(listOf("Grey"), chips(panel))
        Ui.tap(panel, "Done")
        // Removes the Grey chip, then reopens Colour; its value row must no longer be marked.
        val chip = Ui.view(panel.findViewById<View>(R.id.selectedItemContainer), "Grey")
        (chip.parent as View).findViewById<View>(R.id.btnRemove).performClick()
        Ui.tap(panel.findViewById<View>(R.id.keyRecyclerView), "Colour")
        Shop.settle(home)
        assertFalse(marked(panel, "Grey"))
    }

    /** Drags the bar's upper thumb to the given share of its track. */
    private fun dragMax(bar: RangeSeekBar<*>, to: Float) {
        // Reads the library's private "padding" field by reflection; the track runs from pad to
        // width minus pad, so a share s maps to x = pad + s × track; for example width 500 and pad
        // 20 give track 460, and s = 0.5 gives x = 250.
        val pad = RangeSeekBar::class.java.getDeclaredField("padding").apply { isAccessible = true }.getFloat(bar)
        val track = bar.width - 2 * pad
        fun touch(action: Int, share: Float) = bar.onTouchEvent(MotionEvent.obtain(0, 0, action, pad + share * track, bar.height / 2f, 0))
        // Pressing at the track's right end grabs the upper thumb; moving and releasing at the
        // share places it there.
        touch(MotionEvent.ACTION_DOWN, 1f)
        touch(MotionEvent.ACTION_MOVE, to)
        touch(MotionEvent.ACTION_UP, to)
        Ui.idle()
    }

    @Test
    fun filterPriceRangeIsKeptWhenReopenedAndClearAllResets() {
        val home = floorTiles()
        var panel = filterPanel(home)
        Ui.tap(panel, "Price")
        val bar = panel.findViewById<RangeSeekBar<*>>(R.id.rSeekbar)
        // Waits for layout, so the width used for touch positions is real.
        Ui.waitFor("range bar laid out") { bar.width > 0 }
        dragMax(bar, 0.5f)
        val range = chips(panel).single()
        // The lower bound stays ₹ 980; only the start of the upper bound is checked, so its last
        // digits may vary with the drag.
        assertTrue(range, range.startsWith("₹ 980 - ₹ 143"))
        Ui.tap(panel, "Apply")
        val cheap = listOf("Carrara White Marble", "Carrara White Marble Matt", "Oak Wood Plank", "Slate Grey Rustic")
        assertEquals(cheap, Shop.names(home, 4))
        // Reopening shows the same range chip, and applying it again gives the same four rows.
        panel = filterPanel(home)
        assertEquals(listOf(range), chips(panel))
        Ui.tap(panel, "Apply")
        assertEquals(cheap, Shop.names(home, 4))
        panel = filterPanel(home)
        // Clear All empties the chips; after Apply, names() waits for the full 5 rows.
        Ui.tap(panel, "Clear All")
        assertEquals(emptyList<String>(), chips(panel))
        Ui.tap(panel, "Apply")
        Shop.names(home, 5)
    }

    @Test
    fun rowWishlistAndCompareAskToSignInThenWork() {
        val home = bathware()
        // Without a session, compare and wishlist each show their own sign-in message; after
        // sign-in the wishlist button toggles between add and remove, and compare works.
        Shop.tapRow(home, "Arc Basin Mixer", R.id.btnCompare)
        Shop.waitText(home, "Please sign in to continue.")
        Shop.tapRow(home, "Arc Basin Mixer", R.id.btnAddtowishlist)
        Shop.waitText(home, "Please sign in to use your wishlist.")
        Ui.tap(home, "Sign In")
        Shop.signIn(home)
        Shop.tapRow(home, "Arc Basin Mixer", R.id.btnAddtowishlist)
        Shop.waitText(home, "Added to wishlist.")
        Shop.tapRow(home, "Arc Basin Mixer", R.id.btnAddtowishlist)
        Shop.waitText(home, "Removed from wishlist.")
        Shop.tapRow(home, "Arc Basin Mixer", R.id.btnCompare)
        Shop.waitText(home, "Added to compare list.")
    }

    @Test
    fun shareRowSendsSavedImageWithSkuAndLink() {
        val home = bathware()
        Shop.tapRow(home, "Wall Mixer", R.id.btnShare)
        // Without storage permission, sharing asks for it with request code 102 and sends nothing.
        assertEquals(102, shadowOf(home).lastRequestedPermission.requestCode)
        val chat = Shop.installShareTarget()
        // With a share target installed and permission granted, the same tap shares.
        Shop.tapRow(home, "Wall Mixer", R.id.btnShare)
        val sent = Shop.shareToFirstApp(home)
        assertEquals(chat, sent.`package`)
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        // The product URL points at the loopback address and holds the product's path.
        assertTrue(text, text.startsWith("Wall Mixer\nSKU : BW-FC-118\nProduct URL : http://127.0.0.1:"))
        assertTrue(text, text.contains("/products/118"))
        assertEquals("content://com.zalsavel.trumpet.provider/cache/share_image.jpg", sent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun wishlistBarRequestsQuoteAndClears() {
        val home = bathware()
        // Signs in from the drawer's "Sign In" entry, not from a prompt.
        Shop.drawer(home, "Sign In")
        Shop.signIn(home)
        for (name in listOf("Arc Basin Mixer", "Wall Mixer", "Rain Shower 200")) {
            Shop.tapRow(home, name, R.id.btnAddtowishlist)
            // Waits until no dialog is showing after each tap, so each wishlist reply is done
            // before the next tap.
            Ui.waitFor("wishlist reply") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        }
        Shop.drawer(home, "Wishlist")
        Shop.waitText(Shop.screen(home), "Clear all")
        assertEquals(listOf("Arc Basin Mixer", "Wall Mixer", "Rain Shower 200"), Shop.names(home, 3))
        // The wishlist list has no Filter control.
        assertFalse("Filter" in Ui.texts(Shop.screen(home)))
        // Removing Wall Mixer in its detail and going back must drop it from the list.
        Ui.tap(Shop.rows(home), "Wall Mixer")
        Shop.waitText(Shop.screen(home), "Remove from Wishlist")
        Ui.tap(Shop.screen(home), "Remove from Wishlist")
        Shop.waitText(Shop.screen(home), "Add to Wishlist")
        home.onBackPressed()
        Ui.settle()
        assertEquals(listOf("Arc Basin Mixer", "Rain Shower 200"), Shop.names(home, 2))
        // On the wishlist list, the row's wishlist button removes the product at once.
        Shop.tapRow(home, "Rain Shower 200", R.id.btnAddtowishlist)
        assertEquals(listOf("Arc Basin Mixer"), Shop.names(home, 1))
        Ui.tap(Shop.screen(home), "Quote")
        // The quote reply reports request 1001 for the 1 product left.
        Ui.waitFor("quote reply") { "Your quote request 1001 for 1 products has been received" in Ui.texts(Shop.dialog().window!!.decorView) }
        Shop.dialog().dismiss()
        // Clear all asks for confirmation; after "Yes" the list is empty.
        Ui.tap(Shop.screen(home), "Clear all")
        Ui.tap(Shop.dialog().window!!.decorView, "Yes")
        Shop.waitText(home, "Wishlist cleared.")
        assertEquals(0, Shop.rows(home).adapter!!.itemCount)
        // With an empty wishlist, Clear all and Quote each show their own message.
        Ui.tap(Shop.screen(home), "Clear all")
        Shop.waitText(home, "Wishlist is Empty")
        Ui.tap(Shop.screen(home), "Quote")
        Shop.waitText(home, "Add products to your wishlist to request a quote")
    }
}
