/*
 * Shows the home page's catalogues as a two-column grid inside a scrolling container. When the
 * view is created, loadData first uses the home page that Utilities already holds, and only when
 * none is held does it request HOME_PAGE from the web service, with this fragment as the callback.
 * The held copy and the success callback both copy each catalogue's id, title, icon URL and web
 * URL into a Catalogue, then pass the list to designLay, which appends one grid section. If the
 * request fails while no home page is known, an error layout is shown, and its retry runs loadData
 * again.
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
import com.zalsavel.trumpet.Pojo.Catalogue
import com.zalsavel.trumpet.Pojo.Category
import com.zalsavel.trumpet.Pojo.HomePage
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.adapters.RecyclerAdapter

/*
Desc: Shows the list of Home page Catalogue
*/
class MoreCatalogueFragment : Fragment(), ServiceCallback {

    // Presentation layer
    private lateinit var scrollContainer: LinearLayout
    private lateinit var scrollview: ScrollView

    // Business Layer
    private var layout_assert: View? = null
    /**
     * Set from the held copy in loadData or from the parsed response in success; fail shows the
     * error layout only while this is still null.
     */
    private var homePage: HomePage? = null
    private val categoryList = ArrayList<Category>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records a screen-view analytics event once each time the fragment is created, before any
        // view exists.
        Utilities.trackEvent(activity, ScreenName.CategoryScreen, EventName.ScreenView, "", "")
    }

    /**
     * The host must be a HomeActivity, or the casts below throw. The views are bound before
     * loadData because designLay writes into scrollContainer, which is lateinit.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).InsideActionbar(getString(R.string.browse_by_catelogue))
        (activity as HomeActivity).showToolbarPadding(true)
        val view = inflater.inflate(R.layout.fragment_more_catalogue, container, false)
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
            // This branch runs only when homePage is null, so setAsync and setCanCancel both
            // receive false here. The result comes back through success, fail or cancel.
            ApiUtils().setAsync(homePage != null).setCanCancel(homePage != null)
                .callService(activity, APIServices.ServiceType.HOME_PAGE, params, this)
        } else {
            val catalogues = ArrayList<Catalogue>()
            // Each pass of the outer loop clears the list and rebuilds it from every catalogue, so
            // the final list has one entry per catalogue, in order. With three catalogues it ends
            // with three entries; with none it stays empty and an empty grid is added.
            for (data in homePage!!.catalogues) {
                catalogues.clear()
                for (i in 0 until homePage!!.catalogues.size) {
                    val catalogue = Catalogue()
                    // An exception while copying one catalogue drops only that entry, and the loop
                    // continues with the next index.
                    try {
                        catalogue.setId(homePage!!.catalogues[i].id).setName(homePage!!.catalogues[i].title)
                            .setImage(homePage!!.catalogues[i].iconUrl).setLink(homePage!!.catalogues[i].web_url)
                        catalogues.add(catalogue)
                    } catch (e: Exception) {
                    }

                }
            }

            designLay(catalogues)
        }
    }

    override fun success(url: String, result: Any, msg: String) {
        // The raw result is turned into text and parsed into a HomePage, which is then converted
        // the same way as the held copy in loadData.
        homePage = HomePage.build(result.toString(), context)
        val catalogues = ArrayList<Catalogue>()
        for (data in homePage!!.catalogues) {
            catalogues.clear()
            for (i in 0 until homePage!!.catalogues.size) {
                val catalogue = Catalogue()
                try {
                    catalogue.setId(homePage!!.catalogues[i].id).setName(homePage!!.catalogues[i].title)
                        .setImage(homePage!!.catalogues[i].iconUrl).setLink(homePage!!.catalogues[i].web_url)
                    catalogues.add(catalogue)
                } catch (e: Exception) {
                }

            }
        }

        designLay(catalogues)
    }

    /**
     * The error layout appears only if no home page is known yet and the view has been bound. Its
     * retry callback calls loadData, which checks the held copy again before making a new request.
     */
    override fun fail(url: String, msg: String) {
        if (homePage == null && layout_assert != null) Utilities.showErrorLayout(layout_assert!!, msg, object : RequestCallback {
            override fun result(obj: Any?) {
                loadData()
            }
        })
    }

    /**
     * When the request is cancelled, the screen is left by triggering the host's back handling.
     */
    override fun cancel() {
        activity!!.onBackPressed()
    }

    /*
    Desc    : Adds the catalogue recyclerview to the container
    Params  : Catalogue List
     */
    private fun designLay(catalogueList: ArrayList<Catalogue>) {

        // Each call appends a new section below any existing children of the container; earlier
        // sections are not removed here.
        scrollContainer.addView(
            showCatalogueSection(catalogueList),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )


    }

    /*
    Desc    : Creates catalogue recycler view with adapter
    Params  : Catalogue List
     */
    private fun showCatalogueSection(catalogueList: ArrayList<Catalogue>): View {
        // Inflated without a parent, so the layout params passed to addView in designLay decide
        // the section's size.
        val view = activity!!.layoutInflater.inflate(R.layout.view_homepage_block_brand, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Two columns, filled row by row from the top.
        recyclerView.layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
        // One-dp white lines separate the rows; the next decoration adds the same lines between
        // the columns.
        recyclerView.addItemDecoration(
            Utilities.DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL,
                Utilities.dpTopx(activity, 1f),
                ColorDrawable(ContextCompat.getColor(activity!!, R.color.white))
            )
        )
        recyclerView.addItemDecoration(
            Utilities.DividerItemDecoration(
                activity,
                DividerItemDecoration.HORIZONTAL,
                Utilities.dpTopx(activity, 1f),
                ColorDrawable(ContextCompat.getColor(activity!!, R.color.white))
            )
        )
        // The list is passed as built, so the grid shows the catalogues in the order they appear
        // in the home page.
        recyclerView.adapter = RecyclerAdapter(activity, catalogueList, "catalogue", null)
        recyclerView.setBackgroundColor(resources.getColor(R.color.product_list_bg))
        return view
    }


}
