/*
 * Shows a list of Tvc items, fetched from a web service, in a RecyclerView and acts as that
 * service's callback. onCreate reads the arguments, adds the two sort options and starts the
 * request before any view exists. onCreateView later inflates the layout and hands tvcList to the
 * adapter. success appends parsed items to tvcList and refreshes the adapter, and the error
 * layouts call loadData again on retry.
 */
package com.zalsavel.trumpet.Fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalsavel.trumpet.Analytics.EventName
import com.zalsavel.trumpet.Analytics.ScreenName
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.Pojo.Tvc
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.FilterView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.adapters.ItemOnClick
import com.zalsavel.trumpet.adapters.RecyclerAdapter
import com.facebook.FacebookSdk
import com.google.gson.JsonObject

import java.io.File

import org.json.JSONObject

class TVCFragment : Fragment(), View.OnClickListener, ServiceCallback {

    /**
     * Passed to the adapter in onCreateView; success only appends to it, so items from every
     * successful response pile up in order.
     */
    private val tvcList = ArrayList<Tvc>()
    private lateinit var recyclerAdapter: RecyclerAdapter<Tvc>
    private lateinit var recyclerView: RecyclerView
    private lateinit var action_bar_text: TextView
    private lateinit var v: View
    private lateinit var title: String//Title
    private lateinit var from: String
    /**
     * Set from total_records in each successful response.
     */
    var total: Int = 0
    /**
     * True from the moment loadData starts a request until success or fail runs.
     */
    var isLoading = false
    var isLastPage = false
    private var isOffline = false
    private lateinit var data_assert: View
    private var layoutAssert: View? = null
    private lateinit var bottomLay: View
    private lateinit var btnSort: View
    private lateinit var btnFilter: View
    private val filterList = ArrayList<FilterView.Filter>()
    private val filterHashMap = HashMap<String, HashMap<String, FilterView.FilterValue>>()
    private val sortList = arrayListOf<FilterView.FilterValue>()
    private var sortObject: JsonObject? = null
    private var filterObject: JsonObject? = null
    var index = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.trackEvent(activity, ScreenName.TvcScreen, EventName.ScreenView, "", "")
        // Needs an arguments bundle, since each read uses !! and throws without one; title and
        // from fall back to an empty string.
        title = arguments!!.getString("title", "")
        isOffline = arguments!!.getBoolean("isOffline")
        from = arguments!!.getString("from", "")
        // Both sort options use code "title" and differ only in value, "asc" or "desc"; neither
        // starts selected.
        sortList.add(FilterView.FilterValue().setLabel("Name (A-Z)").setCode("title").setValue("asc").setSelected(false))
        sortList.add(FilterView.FilterValue().setLabel("Name (Z-A)").setCode("title").setValue("desc").setSelected(false))
        // The request starts here, before onCreateView has created any view or adapter.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)
        v = layoutInflater.inflate(R.layout.fragment_tvc, null)
        action_bar_text = v.findViewById(R.id.action_bar_text)
        action_bar_text.text = title
        data_assert = v.findViewById(R.id.data_assert)
        layoutAssert = v.findViewById(R.id.layout_assert)
        bottomLay = v.findViewById(R.id.bottomLay)
        btnSort = v.findViewById(R.id.btnSort)
        btnFilter = v.findViewById(R.id.btnFilter)
        recyclerView = v.findViewById(R.id.recyclerView)
        btnSort.setOnClickListener(this)
        btnFilter.setOnClickListener(this)
        // Item clicks are handled by an empty callback, so tapping a row does nothing here.
        recyclerAdapter = RecyclerAdapter(activity, tvcList, "tvc", object : ItemOnClick {
            override fun OnItemClick(item: Any?, position: Int, id: Int) {

            }
        })
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = recyclerAdapter
        return v
    }

    private fun loadData() {
        isLoading = true
        // The map stays empty, so no sort, filter or page parameters go with the request.
        var map = HashMap<String, Any>()
        ApiUtils().callServiceObject(activity, APIServices.ServiceType.TVC, map, this)
    }

    override fun success(url: String, result: Any, msg: String) {
        if (result is JSONObject) {
            // total_records is read as text, parsed as a float and truncated, so "12.0" gives 12
            // and a missing field gives 0; non-numeric text throws NumberFormatException.
            this.total = result.optString("total_records", "0").toFloat().toInt()
            // getJSONArray throws if the response has no "items" array.
            val jsonarray = result.getJSONArray("items")
            var i = 0
            var cnt = jsonarray.length()
            while (i < cnt) {
                tvcList.add(Tvc.build(jsonarray.getJSONObject(i)))
                i++
            }
            if (recyclerAdapter != null) {
                data_assert.visibility = View.GONE
                recyclerAdapter.notifyDataSetChanged()
            }
        }
        // The check runs after every response, so an empty list always ends up showing "No Data
        // found" with a retry that calls loadData.
        if (tvcList.isEmpty() && layoutAssert != null) {
            Utilities.showErrorLayout(data_assert, "No Data found", object : RequestCallback {
                override fun result(obj: Any?) {
                    loadData()
                }
            })
        }
        isLoading = false
    }

    override fun fail(url: String, msg: String) {
        // Once some items are on screen, an error only shows a snackbar; with none, the error
        // layout replaces the list and offers a retry.
        if (tvcList.size > 0) {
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
        // A cancelled request leaves the screen only when nothing has been loaded.
        if (tvcList.size <= 0) activity!!.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    private fun ShowNotify(msg: String) {
        Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show()
    }

    private fun ShowMessage(s: String) {
        Snackbar.make(v, s, Snackbar.LENGTH_SHORT).show()
    }

    private fun ShowOpenDialog(s: String, link: String) {
        Snackbar.make(v, s, Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setAction("Open", { view ->
            val intent = Intent(Intent.ACTION_VIEW)
            // The content URI's authority is the app package name plus ".provider", so the file at
            // link must be under a path that this FileProvider exposes.
            intent.data = FileProvider.getUriForFile(activity!!, FacebookSdk.getApplicationContext().packageName + ".provider", File(link))
            // Lets the app picked in the chooser read the file through that URI without any
            // storage permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, "Open Catalogue"));
        }).show()
    }

}
