/*
 * Shows the items of every home page section as a three-column category grid inside a scrolling
 * container. loadData uses the home page already held by Utilities, and only when none is held
 * does it request HOME_PAGE, with this fragment receiving the response. Both paths read each
 * section item as a JSON object and build a Category from its id, its name and an image key that
 * depends on whether the device is a tablet. The list goes to designLay, which appends one grid
 * section. A failed request with no known home page shows an error layout, and its retry runs
 * loadData again.
 */
package com.zalsavel.trumpet.Fragments

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import com.zalsavel.trumpet.Analytics.EventName
import com.zalsavel.trumpet.Analytics.ScreenName
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.Category
import com.zalsavel.trumpet.Pojo.HomePage
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.adapters.RecyclerAdapter

import org.json.JSONObject

/*
Desc: Shows the list of Home page Category
*/
class MoreCategoryFragment : Fragment(), ServiceCallback {

    // Presentation layer
    private lateinit var scrollContainer: LinearLayout
    private lateinit var scrollview: ScrollView

    // Business Layer
    private var layout_assert: View? = null
    /**
     * Filled by loadData from the held copy or by success from the parsed response. While it stays
     * null, fail shows the error layout.
     */
    private var homePage: HomePage? = null
    private val categoryList = ArrayList<Category>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logs a screen-view analytics event each time the fragment is created.
        Utilities.trackEvent(activity, ScreenName.CategoryScreen, EventName.ScreenView, "", "")
    }

    /**
     * The casts require a HomeActivity host. The views must be bound before loadData, because
     * designLay adds to the lateinit scrollContainer.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).InsideActionbar(getString(R.string.browse_by_category))
        (activity as HomeActivity).showToolbarPadding(true)
        val view = inflater.inflate(R.layout.fragment_more_category, container, false)
        layout_assert = view.findViewById(R.id.layout_assert)
        scrollContainer = view.findViewById(R.id.container)
        scrollview = view.findViewById(R.id.scrollview)
        loadData()
        return view
    }

    /*
     Desc     : Displays the home page data
     Params   : NA
     */
    private fun loadData() {
        homePage = Utilities.getHomePage(activity)
        if (homePage == null) {
            val params = HashMap<String, String>()
            // Reached only while homePage is null, so the request is made with both the async and
            // cancel flags set to false.
            ApiUtils().setAsync(homePage != null).setCanCancel(homePage != null)
                    .callService(activity, APIServices.ServiceType.HOME_PAGE, params, this)
        } else {
            val categoryList = ArrayList<Category>()
            // Items from all sections are merged into one flat list in section order. A section
            // whose items are null or empty adds nothing.
            for (data in homePage!!.sections) {
                if (data.items != null && data.items.size > 0) {
                    for (i in 0 until data.items.size) {
                        try {
                            val category = Category()
                            // Each item is turned into text and parsed again as JSON. An item that
                            // cannot be parsed, or that lacks "id", "name" or the chosen image
                            // key, throws and is skipped silently.
                            val json = JSONObject(data.items[i].toString())
                            // Tablets read "l_image" and other devices read "m_image". For
                            // example, on a phone an item holding only "l_image" is dropped.
                            category.setId(json.getString("id")).setName(json.getString("name"))
                                    .setImage(json.getString(if (Utilities.isTabletDevice(context)) "l_image" else "m_image"))

                            categoryList.add(category)
                        } catch (e: Exception) {
                        }

                    }
                }

            }

            designLay(categoryList)
        }
    }

    override fun success(url: String, result: Any, msg: String) {
        // Parses the response text into a HomePage and applies the same section-to-category
        // conversion as loadData.
        homePage = HomePage.build(result.toString(), context)
        val categoryList = ArrayList<Category>()
            for (data in homePage!!.sections) {
                if (data.items != null && data.items.size > 0) {
                    for (i in 0 until data.items.size) {
                        try {
                            val category = Category()
                            val json = JSONObject(data.items[i].toString())
                            category.setId(json.getString("id")).setName(json.getString("name"))
                                .setImage(json.getString(if (Utilities.isTabletDevice(context)) "l_image" else "m_image"))

                            categoryList.add(category)
                        } catch (e: Exception) {
                        }

                    }
                }

            }

            designLay(categoryList)
    }

    /**
     * Shows the error layout only when nothing has loaded yet and layout_assert exists. Pressing
     * retry runs loadData, which may find a held copy this time.
     */
    override fun fail(url: String, msg: String) {
        if (homePage == null && layout_assert != null) Utilities.showErrorLayout(layout_assert!!, msg, object : RequestCallback {
            override fun result(obj: Any?) {
                loadData()
            }
        })
    }

    /**
     * A cancelled request closes this screen through the host's back handling.
     */
    override fun cancel() {
        activity!!.onBackPressed()
    }

    /*
    Desc    : Adds the category recyclerview to the container
    Params  : Category List
     */
    private fun designLay(categoryList: ArrayList<Category>) {

        /*
        Categories
         */
            scrollContainer.addView(
                showCategorySection(categoryList),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )


    }

    /*
    Desc    : Creates category recycler view with adapter
    Params  : Category List
     */
    private fun showCategorySection(categoryList: ArrayList<Category>): View {
        // Inflated without a parent, so designLay's addView params set the width to match the
        // parent and the height to wrap the content.
        val view = activity!!.layoutInflater.inflate(R.layout.view_homepage_block_brand1, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Three columns, laid out vertically row by row.
        recyclerView.layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        // Half-dp lines in the separator colour between the rows; the next decoration adds the
        // same lines between the columns.
        recyclerView.addItemDecoration(
            Utilities.DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL,
                Utilities.dpTopx(activity, 0.5f),
                ColorDrawable(ContextCompat.getColor(activity!!, R.color.separator))
            )
        )
        recyclerView.addItemDecoration(
            Utilities.DividerItemDecoration(
                activity,
                DividerItemDecoration.HORIZONTAL,
                Utilities.dpTopx(activity, 0.5f),
                ColorDrawable(ContextCompat.getColor(activity!!, R.color.separator))
            )
        )
        // Binds the flattened list in section order. The "category_grid" tag is the adapter's
        // third argument, in contrast to "catalogue" on the catalogue screen.
        recyclerView.adapter = RecyclerAdapter(activity, categoryList, "category_grid", null)
        return view
    }


}
