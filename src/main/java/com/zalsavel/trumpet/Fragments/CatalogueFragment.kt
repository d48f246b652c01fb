/*
 * Shows a paged two-column grid of catalogues loaded from a web service, with sort and filter
 * drawers and open, download and share actions on each item. onCreate reads the arguments, seeds
 * two sort options, resets the paging state and sends the first request before any view exists.
 * onCreateView builds the grid, and its scroll listener asks loadData for further pages. The
 * service answers through success, fail or cancel, which append items, replace filter definitions
 * and move or stop the page index. Sort and filter choices rebuild the JSON objects sent with
 * every request and restart from page one.
 */
package com.zalsavel.trumpet.Fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.zalsavel.trumpet.Analytics.EventName
import com.zalsavel.trumpet.Analytics.ScreenName
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.Catalogue
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Constants
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.FilterView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.adapters.ItemOnClick
import com.zalsavel.trumpet.adapters.PaginationScrollListener
import com.zalsavel.trumpet.adapters.RecyclerAdapter
import com.facebook.FacebookSdk
import com.google.gson.JsonObject
import com.dorvatec.downloadlib.DownloadLib
import com.dorvatec.downloadlib.interfaces.DownloadCallback
import com.dorvatec.downloadlib.pojo.Status

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own click listener for the sort and filter buttons, and as the ServiceCallback that
 * receives every response started by loadData.
 */
class CatalogueFragment : Fragment(), View.OnClickListener, ServiceCallback {

    private lateinit var title: String
    private lateinit var from: String
    private lateinit var data_assert: View
    private lateinit var bottomLay: View
    private lateinit var action_bar_text: TextView
    /**
     * Stays null until onCreateView runs. success and fail check it before touching any view,
     * because the first request is sent from onCreate.
     */
    private var layoutAssert: View? = null

    private lateinit var btnSort: View
    private lateinit var btnFilter: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerAdapter: RecyclerAdapter<Catalogue>
    private lateinit var v: View
    private var isOffline = false


    /**
     * The adapter is given this same list, so clearing or appending here followed by
     * notifyDataSetChanged is how the grid changes.
     */
    private val catalogueList = ArrayList<Catalogue>()
    /**
     * Filter definitions from the last response that carried a "filters" array. The filter drawer
     * reads them when it opens.
     */
    private val filterList = ArrayList<FilterView.Filter>()
    /**
     * The current filter selection, keyed by group and then by value. It is handed back to
     * FilterView so earlier choices show again, and applyFilter replaces it.
     */
    private var filterHashMap = HashMap<String, HashMap<String, FilterView.FilterValue>>()
    private var sortList = ArrayList<FilterView.FilterValue>()

    /**
     * Both objects are lateinit. resetParams must set them before loadData reads them.
     */
    private lateinit var filterObject: JsonObject
    private lateinit var sortObject: JsonObject

    /**
     * index is the next page to request, starting at 1. total is total_records from the last
     * response. isLastPage and isLoading are what the scroll listener checks before it asks for
     * more.
     */
    var index = 1
    var total = 0
    var isLastPage = false
    var isLoading = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.trackEvent(activity, ScreenName.CataloguesScreen,EventName.ScreenView,"","")
        // The fragment expects an arguments bundle. Without one, the !! throws here.
        title = arguments!!.getString("title", "")
        isOffline = arguments!!.getBoolean("isOffline")

        from = arguments!!.getString("from", "")
        sortList.add(FilterView.FilterValue().setLabel("Name (A-Z)").setCode("title").setValue("asc").setSelected(false))
        sortList.add(FilterView.FilterValue().setLabel("Name (Z-A)").setCode("title").setValue("desc").setSelected(false))

        // Must come before loadData, which reads filterObject and sortObject. Reversing the order
        // throws UninitializedPropertyAccessException.
        resetParams()
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)

        v = layoutInflater.inflate(R.layout.fragment_catalogue, null)
        action_bar_text = v.findViewById(R.id.action_bar_text)
        action_bar_text.text = title
        data_assert = v.findViewById(R.id.data_assert)
        layoutAssert = v.findViewById<View>(R.id.layout_assert)
        bottomLay = v.findViewById(R.id.bottomLay)
        btnSort = v.findViewById(R.id.btnSort)
        btnFilter = v.findViewById(R.id.btnFilter)
        recyclerView = v.findViewById(R.id.recyclerView)
        btnSort.setOnClickListener(this)
        btnFilter.setOnClickListener(this)
        // Item actions: 0 opens, 1 downloads, 2 shares the catalogue
        recyclerAdapter = RecyclerAdapter(activity, catalogueList, "catalogue",
            object : ItemOnClick {
                override fun OnItemClick(data: Any?, pos: Int, action: Int) {
                    when (action) {
                        2 ->
                            if (data is Catalogue) {
                                shareCatalogue(data)
                            }
                        0 ->
                            if (data is Catalogue) {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse(data.link)
                                startActivity(Intent.createChooser(intent, "Open Catalogue"))
                            }
                        1 -> {
                            // Without the storage permission, this tap only requests it with code
                            // 101 and downloads nothing. A later tap, once the permission is
                            // granted, takes the download branch.
                            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)
                            } else {
                                if (data is Catalogue) {
                                    download(data)
                                }
                            }
                        }
                    }
                }
            })
        recyclerView.layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
        recyclerView.adapter = recyclerAdapter
        // loadMoreItems sets isLoading before calling loadData. This keeps further scroll events
        // from sending a second request for the same page while one is pending.
        recyclerView.addOnScrollListener(object : PaginationScrollListener(recyclerView.layoutManager as GridLayoutManager) {
            override fun isLastPage(): Boolean {
                return this@CatalogueFragment.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@CatalogueFragment.isLoading
            }

            override fun loadMoreItems() {
                this@CatalogueFragment.isLoading = true
                loadData()
            }
        })
        return v
    }

    private fun download(catalogue: Catalogue) {
        // A new download starts only when the shared queue is empty. Otherwise the user gets the
        // download_progress toast.
        if (Constants.downloadQueue.downloadList.isEmpty()) {
            val downloadLists = ArrayList<String>()
            downloadLists.add(catalogue.link)
            if (downloadLists.size > 0) {
                val downloadLib = DownloadLib(activity, "1002",
                    downloadLists, Constants.publicPath,
                    object : DownloadCallback {
                        // Runs when the download reports back. The local path is publicPath plus
                        // the link's text from its last "/", so a link ending in /a.pdf becomes
                        // publicPath followed by /a.pdf.
                        override fun getReport(reportMap: HashMap<Int, Status>,
                                               lib: DownloadLib) {
                            // The downloaded local file; the catalogue keeps its remote link
                            // for a later open, download or share
                            val path = Constants.publicPath + catalogue.link.substring(catalogue.link.lastIndexOf("/"), catalogue.link.length)
                            // Once the screen is left there is no view to show the message on
                            if (view != null) {
                                ShowOpenDialog(getString(R.string.open_catalogue), path)
                                recyclerAdapter.notifyDataSetChanged()
                            }
                            // Progress is reset on the finished element before it is removed.
                            // After removeElement, element is the next queued download, or null.
                            Constants.downloadQueue.element.setProgress(0)
                            Constants.downloadQueue.removeElement()
                            if (Constants.downloadQueue.element != null) {
                                Constants.downloadQueue.element.startDownload()
                            }
                        }

                        override fun onProgress(progress: Int, libId: String) {

                        }

                        // A cancelled download is dropped from the queue, and the next element is
                        // not started here.
                        override fun onCancel() {
                            Constants.downloadQueue.removeElement()
                        }

                        override fun onProgressUpdate(status: Status, position: Int,
                                                      progress: Int, libId: String) {
                        }
                    },
                    Utilities.dpTopx(activity, 300f),
                    Utilities.dpTopx(activity, 130f),
                    false)
                downloadLib.startDownload()
                // The queued element is what blocks further downloads, until getReport or onCancel
                // removes it.
                Constants.downloadQueue.addElement(downloadLib)
            } else {
                Toast.makeText(activity, getString(R.string.empty_download),
                    Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, getString(R.string.download_progress),
                Toast.LENGTH_SHORT).show()
        }
    }

    private fun shareCatalogue(catalogue: Catalogue) {
        Share(catalogue.name, catalogue)
    }

    /**
     * Shares plain text made of the catalogue name and its remote link. No file is attached.
     */
    private fun Share(label: String, catalogue: Catalogue) {
        val shareName = catalogue.name
        val link = catalogue.link
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/html"
        share.putExtra(Intent.EXTRA_TEXT, "$shareName\nPdf URL : $link")
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(share, "Share Product..."))
    }

    /**
     * Sends the page number plus filter and sort objects. An empty object is sent as an empty
     * string instead. isLoading stays true until success or fail clears it.
     */
    private fun loadData() {
        isLoading = true
        val map = HashMap<String, Any>()
        map["page"] = index.toString()
        map["filter"] = if (filterObject.size() > 0) filterObject else ""
        map["sortby"] = if (sortObject.size() > 0) sortObject else ""
        ApiUtils().callServiceObject(activity, APIServices.ServiceType.CATALOGUE_LIST,
            map, this)
    }

    override fun success(url: String, result: Any, msg: String) {
        if (result is JSONObject) {
            // The count is parsed through Float, so "12.0" gives 12 and a missing field gives 0. A
            // non-numeric value throws NumberFormatException.
            total = result.optString("total_records", "0").toFloat().toInt()
            val array = result.getJSONArray("items")
            for (i in 0 until array.length()) {
                catalogueList.add(Catalogue.build(array.getJSONObject(i), context))
            }
            // The filter definitions are replaced only when the response has a "filters" array.
            // Otherwise the earlier ones remain.
            val json = result.opt("filters")
            if (json is JSONArray) {
                filterList.clear()
                for (i in 0 until json.length()) {
                    filterList.add(FilterView.Filter.build(json.getJSONObject(i)))
                }
            }

            if (layoutAssert != null) {
                data_assert.visibility = View.GONE
                recyclerAdapter.notifyDataSetChanged()
            }
        }
        // An empty list shows the error layout on data_assert, whose retry calls loadData again
        // for the same index.
        if (catalogueList.isEmpty() && layoutAssert != null) {
            Utilities.showErrorLayout(data_assert, "No Data found", object : RequestCallback {
                override fun result(obj: Any?) {
                    loadData()
                }
            })
        }
        // Example: total 25 with pages of 10. After page 1, 10 < 25, so index becomes 2. After
        // page 3 brings 25 items, isLastPage is set and scrolling stops requesting. A total of 0
        // ends paging at once.
        if (total <= catalogueList.size) {
            isLastPage = true
        } else {
            index++
        }
        isLoading = false
    }

    override fun fail(url: String, msg: String) {
        // index is not advanced on failure, so a retry or scroll asks for the same page. Items
        // already shown only get a snackbar. An empty screen gets the error layout with retry.
        if (catalogueList.size > 0) {
            ShowNotify(msg)
        } else if (layoutAssert != null) {
            Utilities.showErrorLayout(layoutAssert!!, msg, object : RequestCallback {
                override fun result(obj: Any?) {
                    loadData()
                }
            })
        }
        isLoading = false
    }

    override fun cancel() {
        // Leaves the screen only when nothing has been loaded yet.
        if (catalogueList.size <= 0) {
            activity!!.onBackPressed()
        }
    }

    /**
     * Clears items and sort but keeps the filter selection and filterObject, so a new sort runs
     * inside the current filter.
     */
    private fun resetSortParams() {
        catalogueList.clear()
        sortObject = JsonObject()
        index = 1
        total = 0
        isLastPage = false
    }

    /**
     * Clears items, filters and sort, and restarts at page 1.
     */
    private fun resetParams() {
        catalogueList.clear()
        filterHashMap.clear()
        filterObject = JsonObject()
        sortObject = JsonObject()
        index = 1
        total = 0
        isLastPage = false
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnSort ->
                (activity as HomeActivity).openSortDrawer(sortList, object : RequestCallback {
                    override fun result(obj: Any?) {
                        if (obj is FilterView.FilterValue) {
                            for (data in sortList) {
                                data.setSelected(data.label.equals(obj.label, ignoreCase = true))
                            }
                            applySort()
                        }
                    }
                })
            R.id.btnFilter ->
                if (filterList.isNotEmpty()) {
                    // A new FilterView is built on each tap and replaces whatever is in the drawer
                    // container. The previous selection comes back through filterHashMap.
                    val filterView = FilterView(activity!!)
                    filterView.initialize(filterList, filterHashMap,
                        Utilities.dpTopx(activity, 260f),
                        object : RequestCallback {
                            override fun result(obj: Any?) {
                                if (obj is HashMap<*, *>) {
                                    applyFilter(obj)
                                }
                                (activity as HomeActivity).closeFilterDrawer()
                            }
                        })
                    (activity as HomeActivity).productListDrawerView!!.findViewById<FrameLayout>(R.id.listDrawerContainer).removeAllViews()
                    (activity as HomeActivity).productListDrawerView!!.findViewById<FrameLayout>(R.id.listDrawerContainer).addView(filterView,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    (activity as HomeActivity).openFilterDrawer()
                }
        }
    }

    /**
     * The grid is emptied before the new request. Each selected option adds its code and value,
     * for example "title" with "desc", and loading restarts from page 1.
     */
    private fun applySort() {
        resetSortParams()
        recyclerAdapter.notifyDataSetChanged()
        val sel = JsonObject()
        try {
            for (data in sortList) {
                if (data.isSelected) {
                    sel.addProperty(data.code, data.value)
                }
            }
        } catch (c: Exception) {
            print(c.message)
        }

        sortObject = sel
        loadData()
    }

    /**
     * Turns the drawer's selection into one JSON property per group. Group k with chosen values x
     * and y becomes k = "x,y". A group with no FilterValue entries becomes an empty string.
     */
    private fun applyFilter(obj: Any) {
        resetParams()
        recyclerAdapter.notifyDataSetChanged()
        // Assigned after resetParams, because resetParams clears filterHashMap.
        filterHashMap = obj as HashMap<String, HashMap<String, FilterView.FilterValue>>
        val sel = JsonObject()
        try {
            for (group in obj.entries) {
                if (group != null && group.value is HashMap<*, *>) {
                    // Join the selected values of each filter group with commas
                    val builder = StringBuilder()
                    for (entry in (group.value as HashMap<*, *>).entries) {
                        if (entry != null && entry.value is FilterView.FilterValue) {
                            if (builder.toString().isNotEmpty()) {
                                builder.append(",")
                            }
                            builder.append((entry.value as FilterView.FilterValue).value)
                        }
                    }
                    sel.addProperty(group.key.toString(), builder.toString())
                }
            }
        } catch (c: Exception) {
            print(c.message)
        }

        filterObject = sel
        loadData()
    }


    /**
     * Uses the root view v, so it works only after onCreateView has run.
     */
    private fun ShowNotify(msg: String) {
        Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show()
    }

    private fun ShowMessage(msg: String) {
        Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * The Open action turns the local file path into a content URI through the FileProvider whose
     * authority is the app package name plus ".provider". It grants read access to the chosen
     * viewer.
     */
    private fun ShowOpenDialog(msg: String, link: String) {
        val snackbar = Snackbar
            .make(v, msg, Snackbar.LENGTH_LONG)
            .setActionTextColor(Color.WHITE)
            .setAction("Open", object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = FileProvider.getUriForFile(activity!!,
                        FacebookSdk.getApplicationContext().packageName + ".provider", File(link))
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(Intent.createChooser(intent, "Open Catalogue"))
                }
            })
        snackbar.show()
    }

}
