/*
 * Drives the app's compare list, quote list, tile calculator and search screens through
 * Robolectric against the in-process backend replacement, and checks the texts those screens show.
 * Each test starts from Ui.reset, which puts the backend data and the app's singletons back to
 * their start. Backend state is then prepared by posting straight to its REST paths. The test
 * opens a screen from the home page or the drawer and polls with Ui.waitFor until the expected
 * text appears, because replies land on other threads. Tests that need a customer call signIn
 * first, so Constants.user, the saved user and the backend agree.
 */
package com.zalsavel.trumpet

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Fragments.ProductDetailFragment
import com.zalsavel.trumpet.Fragments.ProductListFragment
import com.zalsavel.trumpet.Pojo.User
import com.zalsavel.trumpet.Utilities.Constants
import com.zalsavel.trumpet.Utilities.Utilities
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL

/** Compare, my quotes, tile calculator and search suggestions, against the backend replacement. */
@RunWith(AppRunner::class)
class ShopToolsTest {
    @Before
    fun setUp() = Ui.reset()

    /** A POST to the backend's own API path, as the app sends it; returns the reply's data. */
    private fun post(path: String, body: String = "{}"): Any {
        // Uses the same base URL plus "rest/V1/" prefix that Ui.quiet hands to RetrofitClient, so
        // these calls and the app's calls reach the same server.
        val c = URL(stubserver.Backend.server.baseUrl() + "rest/V1/" + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(body.toByteArray()) }
        // Reads the whole reply and returns only its "data" member, which may be an object, array
        // or string. A reply without "data" makes get throw JSONException, and an error status
        // makes inputStream throw, so the test fails at the setup call.
        return JSONObject(c.inputStream.bufferedReader().readText()).get("data")
    }

    /** Signs the seeded user in with the backend and keeps the user as the sign-in screen does. */
    private fun signIn() {
        // The login reply's data is turned back into a string so that User.buildUser can parse it.
        Constants.user = User.buildUser(post("customer/login", """{"email":"asha@example.com","password":"secret123"}""").toString())
        Utilities.saveUser(RuntimeEnvironment.getApplication(), Constants.user)
    }

    /**
     * Launches a fresh home screen and taps the drawer row whose text is exactly row.
     */
    private fun fromDrawer(row: String): HomeActivity {
        val home = Ui.launch()
        Ui.tap(Ui.openDrawer(home), row)
        return home
    }

    @Test
    fun compare() {
        signIn()
        // Both products are put in the compare list before the screen opens, so its first load
        // shows two columns.
        for (id in listOf("101", "106")) post("product/addToCompare", """{"product_id":"$id"}""")
        val home = fromDrawer("Compare List")
        Ui.waitFor("compare table") { Ui.texts(home).contains("TL-WL-106") }
        assertTrue(Ui.texts(home).containsAll(listOf("Carrara White Marble", "Ivory Subway", "SKU", "TL-FL-101", "Price", "₹ 1250", "₹ 640", "Material", "Vitrified", "Ceramic")))

        // The SKU label's grandparent is taken to be the attribute block that holds its collapse
        // button, so a layout change here breaks the test.
        val skuBlock = Ui.view(home, "SKU").parent.parent as View
        skuBlock.findViewById<ImageButton>(R.id.btnAction).performClick()
        // The first click hides the SKU values, so "TL-FL-101" disappears; the second click below
        // brings them back.
        Ui.waitFor("SKU block collapsed") { !Ui.texts(home).contains("TL-FL-101") }
        skuBlock.findViewById<ImageButton>(R.id.btnAction).performClick()
        Ui.waitFor("SKU block expanded") { Ui.texts(home).contains("TL-FL-101") }

        column(home, "Ivory Subway").findViewById<ImageButton>(R.id.btnAddtowishlist).performClick()
        Ui.waitFor("wishlist message") { Ui.texts(home).contains("Added to wishlist.") }
        // Checks the backend's wishlist as well as the on-screen message.
        assertTrue((post("product/getWishlist") as JSONObject).getJSONArray("products").toString().contains("Ivory Subway"))

        column(home, "Carrara White Marble").findViewById<ImageButton>(R.id.btnDelete).performClick()
        // Both conditions are required, so the wait cannot pass on a table that is not drawn yet.
        Ui.waitFor("table without the removed product") { !Ui.texts(home).contains("TL-FL-101") && Ui.texts(home).contains("TL-WL-106") }

        column(home, "Ivory Subway").findViewById<ImageView>(R.id.imageView).performClick()
        Ui.waitFor("product detail") { home.currentFragment() is ProductDetailFragment && Ui.texts(home).contains("Classic bevelled subway tile for kitchens and baths.") }
    }

    @Test
    fun compareRemoveRefusedByTheBackendShowsItsMessage() {
        signIn()
        post("product/addToCompare", """{"product_id":"101"}""")
        val home = fromDrawer("Compare List")
        Ui.waitFor("compare table") { Ui.texts(home).contains("TL-FL-101") }
        // The product is removed behind the screen's back while the table still shows it, so the
        // screen's own delete request is refused.
        post("product/removeFromCompare", """{"product_id":"101"}""")
        column(home, "Carrara White Marble").findViewById<ImageButton>(R.id.btnDelete).performClick()
        Ui.waitFor("message") { Ui.texts(home).contains("This product is not in your compare list") }
    }

    @Test
    fun myQuotes() {
        signIn()
        for (id in listOf("101", "104")) post("product/addToWishlist", """{"product_id":"$id"}""")
        // Posts one quote request after seeding the wishlist; the quote list is then expected to
        // name both wishlist products.
        post("requestquote")
        val home = fromDrawer("My Quotes")
        Ui.waitFor("quote list") { Ui.texts(home).containsAll(listOf("Carrara White Marble", "Oak Wood Plank", "200x1200 mm")) }
        Ui.tap(home, "Oak Wood Plank")
        Ui.waitFor("product detail") { home.currentFragment() is ProductDetailFragment && Ui.texts(home).contains("TL-FL-104") }
    }

    @Test
    fun myQuotesLoadTheNextPageAtTheEndOfTheList() {
        signIn()
        post("product/addToWishlist", """{"product_id":"101"}""")
        // Eleven quotes give a first page of 10 rows; scrolling to the last row, position 9,
        // should fetch the second page with the one remaining quote, for 11 in all.
        repeat(11) { post("requestquote") }
        val home = fromDrawer("My Quotes")
        val list = home.currentFragment()!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        Ui.waitFor("first page") { list.adapter!!.itemCount == 10 }
        list.scrollToPosition(9)
        Ui.waitFor("second page") { list.adapter!!.itemCount == 11 }
    }

    @Test
    fun myQuotesWithoutQuotesSayNoData() {
        signIn()
        val home = fromDrawer("My Quotes")
        Ui.waitFor("empty message") { Ui.texts(home).contains("No Data found") }
    }

    @Test
    fun tileCalculator() {
        val home = Ui.launch()
        Ui.tap(home, "Tile Calculator")
        Ui.waitFor("tile list") { Ui.texts(home).contains("Blue Moroccan (300x300 mm)") }
        home.findViewById<EditText>(R.id.txtLength).setText("10")
        home.findViewById<EditText>(R.id.txtBreadth).setText("12")
        Ui.tap(home, "Calculate")
        // 10 ft by 12 ft gives an area of 120, shown with two decimals; the other figures are only
        // checked for presence, not order.
        Ui.waitFor("results") { Ui.texts(home).contains("120.00 sq.ft") }
        assertTrue(Ui.texts(home).containsAll(listOf("124", "11", "12")))
    }

    @Test
    fun tileCalculatorInputErrorsShowTheirMessages() {
        val home = Ui.launch()
        Ui.tap(home, "Tile Calculator")
        Ui.waitFor("tile list") { Ui.texts(home).contains("Blue Moroccan (300x300 mm)") }
        Ui.tap(home, "Calculate")
        Ui.waitFor("length message") { Ui.texts(home).contains("Length field is mandatory") }
        // With the length set to "0" and the breadth still empty, the next message is about the
        // breadth, so the local length check lets 0 through.
        home.findViewById<EditText>(R.id.txtLength).setText("0")
        Ui.tap(home, "Calculate")
        Ui.waitFor("breadth message") { Ui.texts(home).contains("Breadth field is mandatory") }
        home.findViewById<EditText>(R.id.txtBreadth).setText("12")
        Ui.tap(home, "Calculate")
        // With both fields filled, the request reaches the backend, whose message is shown while
        // the area label stays on screen.
        Ui.waitFor("backend message") { Ui.texts(home).contains("Please enter the room length and breadth in feet") }
        assertTrue(Ui.texts(home).contains("Total Room Area"))
    }

    @Test
    fun searchSuggestions() {
        val home = Ui.launch()
        val bar = openSearch(home)
        bar.setText("marb")
        // Each suggestion is followed by its item count, so names and counts are both checked.
        Ui.waitFor("suggestions") { Ui.texts(home).containsAll(listOf("Carrara White Marble", "3 Items", "Carrara White Marble XL", "1 Items")) }
        Ui.tap(home, "Carrara White Marble XL")
        Ui.waitFor("search results") { home.currentFragment() is ProductListFragment && Ui.texts(home).contains("₹ 1890") }
    }

    @Test
    fun searchAsksOnlyAfterTwoLettersAndSaysWhenNothingMatches() {
        val home = Ui.launch()
        val bar = openSearch(home)
        // Two letters padded with spaces; the progress bar staying GONE shows that no search was
        // sent.
        bar.setText(" ma ")
        Ui.idle()
        assertEquals(View.GONE, home.currentFragment()!!.view!!.findViewById<View>(R.id.progressbar).visibility)
        bar.setText("marx")
        Ui.waitFor("empty message") { Ui.texts(home).contains("No Data found") }
    }

    /**
     * The product name's direct parent is the column that holds that product's image and buttons.
     */
    private fun column(home: HomeActivity, name: String) = Ui.view(home, name).parent as View

    private fun openSearch(home: HomeActivity): EditText {
        home.findViewById<View>(R.id.btnSearch).performClick()
        // Runs the main looper so the search fragment is in place before its view is read.
        Ui.idle()
        return home.currentFragment()!!.view!!.findViewById(R.id.search_bar)
    }
}
