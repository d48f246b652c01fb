/*
 * Robolectric tests for the Where to Buy dealer list opened from the drawer. They cover sorting, a
 * sort chosen while a fling is still moving, filtering by country, state and city through spinners
 * in the bottom panel, and the call, mail and locate actions on a dealer row. Each test begins
 * with open(), which opens the screen from the drawer, passes Ui.waitFor a check for a known
 * dealer and then calls Ui.settle. names() reads only the rows currently attached to the
 * RecyclerView, so it reports what is laid out, not the adapter's whole list.
 */
package com.zalsavel.trumpet

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.Location
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h1100dp") // tall enough for every drawer row
class DealerLocatorTest {
    @Before
    fun setUp() = Ui.reset()

    /**
     * Callers rely on "Pune Bath Studio" already being shown when this returns.
     */
    private fun open(): HomeActivity {
        val home = Ui.launch()
        Ui.tap(Ui.openDrawer(home), "Where to Buy")
        Ui.waitFor("dealers") { "Pune Bath Studio" in Ui.texts(home) }
        Ui.settle()
        return home
    }

    private fun names(home: HomeActivity): List<String> {
        val list = home.currentFragment()!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // childCount covers only the attached children, so after a scroll this gives the visible
        // window in screen order.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
    }

    /**
     * Same unwrapping as in the content tests: if a chooser was started, the intent it carries is
     * returned.
     */
    private fun started(home: HomeActivity): Intent = shadowOf(home).nextStartedActivity.let { it.getParcelableExtra(Intent.EXTRA_INTENT) ?: it }

    @Test
    fun dealerLocator() {
        val home = open()
        Ui.tap(home, "Sort")
        Ui.tap(home, "Name (A-Z)")
        Ui.waitFor("sorted") { names(home).take(3) == listOf("Andheri Sanitary Mart", "Bengaluru Ceramics", "Capital Tiles") }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // short enough for the list to scroll
    fun sortChosenWhileTheListStillScrolls() {
        val home = open()
        val list = home.currentFragment()!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        Ui.tap(home, "Sort")
        // A positive y velocity flings the list downward. The fling starts before the sort is
        // chosen, so the sort lands while the list is still moving.
        list.fling(0, 8000) // flung just before the sort sheet opened, and still moving
        Ui.tap(home, "Name (A-Z)")
        Ui.settle()
        list.scrollToPosition(0)
        Ui.idle()
        // After scrolling back to position 0, the first two names must be in A-Z order, which
        // shows the fling did not undo the sort.
        assertEquals(listOf("Andheri Sanitary Mart", "Bengaluru Ceramics"), names(home).take(2))
    }

    @Test
    fun dealerFilterNarrowsTheList() {
        val home = open()
        Ui.tap(home, "Filter")
        val panel = home.findViewById<ViewGroup>(R.id.bottombarContainer)
        // "India" showing in the panel means the country choices are there before OK is pressed.
        Ui.waitFor("filter") { "India" in Ui.texts(panel) }
        Ui.tap(panel, "OK")
        Ui.settle()
        // Confirming with only the country chosen lists these two dealers first.
        Ui.waitFor("country only") { names(home).take(2) == listOf("Mumbai Tile House", "Pune Bath Studio") }
        Ui.tap(home, "Filter")
        // Takes the Spinner children of the panel's first child in layout order. The test uses the
        // second and third of them for state and city.
        val spinners = (panel.getChildAt(0) as ViewGroup).let { f -> (0 until f.childCount).map { f.getChildAt(it) }.filterIsInstance<Spinner>() }
        fun choose(spinner: Spinner, name: String) {
            // Finds the first position whose item is a Location.State with that state_name or a
            // Location.City with that city_name. Items of any other type map to null and never
            // match, and first throws if no item matches.
            spinner.setSelection((0 until spinner.count).first { spinner.adapter.getItem(it).let { e -> (e as? Location.State)?.state_name ?: (e as? Location.City)?.city_name } == name })
            // Idles after each selection so its effects run before the next spinner is set. The
            // state is set before the city.
            Ui.idle()
        }
        choose(spinners[1], "Maharashtra")
        choose(spinners[2], "Mumbai")
        Ui.tap(panel, "OK")
        Ui.settle()
        // With Maharashtra and Mumbai chosen, exactly these two dealers remain, in this order.
        Ui.waitFor("Mumbai") { names(home) == listOf("Mumbai Tile House", "Andheri Sanitary Mart") }
    }

    @Test
    fun dealerCallMailAndLocateOpenTheirIntents() {
        val home = open()
        Ui.tap(home, "9820011111,9820022222")
        // The phone field holds two comma-separated numbers. Tapping it opens an alert with one
        // row per number, and the second row is chosen.
        Ui.tapItem(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView, "9820022222")
        started(home).let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:9820022222", it.dataString) }
        Ui.tap(home, "sales@mumbaitiles.example")
        // schemeSpecificPart drops the mailto scheme and leaves only the address.
        started(home).let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("sales@mumbaitiles.example", it.data!!.schemeSpecificPart) }
        Ui.row(home, "Mumbai Tile House").findViewById<View>(R.id.btnLocate).performClick()
        // The locate button opens a geo: URI made of latitude and longitude separated by a comma.
        started(home).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("geo:19.0596,72.8295", it.dataString) }
        // This dealer's row keeps its locate button hidden with GONE.
        assertEquals(View.GONE, Ui.row(home, "Bengaluru Ceramics").findViewById<View>(R.id.btnLocate).visibility)
    }
}
