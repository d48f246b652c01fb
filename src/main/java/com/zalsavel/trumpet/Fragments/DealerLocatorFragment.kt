/*
 * Shows a paged list of dealers fetched from a web service, with sort and filter controls and
 * call, e-mail and map actions on each row. Loading starts in onCreate, before the view exists,
 * and every request goes through loadData. Its reply comes back to success, fail or cancel, since
 * the fragment is the ServiceCallback. success appends rows to dealerList and advances index until
 * total_dealer rows are held, while a scroll listener asks for the next page whenever isLoading
 * and isLastPage are both false. Picking a filter or a sort clears the list and paging through
 * resetSortParams, then reloads from page one with filterObject and sortObject sent together.
 */
package com.zalsavel.trumpet.Fragments

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.Dealer
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.CustomTextView
import com.zalsavel.trumpet.Views.DealerFilterView
import com.zalsavel.trumpet.Views.FilterView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.adapters.ItemOnClick
import com.zalsavel.trumpet.adapters.PaginationScrollListener
import com.zalsavel.trumpet.adapters.RecyclerAdapter
import com.google.gson.JsonObject

import org.json.JSONObject

class DealerLocatorFragment : Fragment(), ServiceCallback, View.OnClickListener {

    private var isOffline: Boolean = false
    /**
     * Set only in onCreateView, so success and fail test it for null to learn whether the views
     * exist before touching them, since the first request is sent from onCreate.
     */
    private var layoutAssert: View? = null
    private lateinit var data_assert: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerAdapter: RecyclerAdapter<Dealer>
    private val dealerList: ArrayList<Dealer> = ArrayList()

    private lateinit var btnSort: View
    private lateinit var btnFilter: View
    private lateinit var v: View

    /**
     * Read by the pagination listener; together with isLoading it decides whether a scroll may ask
     * for another page.
     */
    var isLastPage = false
    var isLoading = false
    /**
     * Count of all matching dealers as reported by the server, compared against dealerList.size to
     * detect the last page.
     */
    var total_dealer = 0
    /**
     * Page number sent with the next request; it starts at 1 and only success advances it.
     */
    var index = 1
    private lateinit var title: String
    private var dealerFilterView: DealerFilterView? = null
    private var sortList = ArrayList<FilterView.FilterValue>()
    /**
     * An empty object is sent as an empty string instead, so a filter or sort counts as present
     * only once it holds at least one property.
     */
    private var filterObject = JsonObject()
    private var sortObject = JsonObject()
    private lateinit var bottomLay: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both sort entries share the code "name" and differ only in value, so at most one can end
        // up in sortObject.
        sortList.add(FilterView.FilterValue().setLabel("Name (A-Z)").setCode("name").setValue("asc").setSelected(false))
        sortList.add(FilterView.FilterValue().setLabel("Name (Z-A)").setCode("name").setValue("desc").setSelected(false))

        // The arguments bundle must be present; a fragment created without one throws here.
        title = arguments!!.getString("title", "")
        isOffline = arguments!!.getBoolean("isOffline")
        // Sent before any view exists; success guards its view updates on layoutAssert for this
        // case.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)

        v = layoutInflater.inflate(R.layout.fragment_dealer_locator, null)
        val tvTitle = v.findViewById<CustomTextView>(R.id.action_bar_text)
        tvTitle.text = title
        data_assert = v.findViewById(R.id.data_assert)
        layoutAssert = v.findViewById(R.id.layout_assert)
        bottomLay = v.findViewById(R.id.bottomLay)
        btnSort = v.findViewById(R.id.btnSort)
        btnFilter = v.findViewById(R.id.btnFilter)
        recyclerView = v.findViewById(R.id.recyclerView)

        btnSort.setOnClickListener(this)
        btnFilter.setOnClickListener(this)

        // Item actions: 0 = call, 1 = e-mail, 2 = open location
        recyclerAdapter = RecyclerAdapter<Dealer>(activity, dealerList, "dealer_list", object : ItemOnClick {
            override fun OnItemClick(obj: Any?, position: Int, action: Int) {
                when (action) {
                    0 -> {
                        val dealer = obj as Dealer
                        if (dealer.mobile != null && dealer.mobile.trim().isNotEmpty()) {
                            ShowMobileNumberDialog(dealer.mobile)
                        }
                    }
                    1 -> {
                        val intent = Intent(Intent.ACTION_SENDTO)
                        intent.data = Uri.fromParts("mailto", (obj as Dealer).email, null)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                    2 -> {
                        val dealer = obj as Dealer
                        val locate = dealer.locate
                        if (locate.isNotEmpty()) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(dealer.locate)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        } else {
                            ShowNotify(getString(R.string.dealer_location_unavailable))
                        }
                    }
                }
            }
        })
        // A grid with span count 1 in vertical orientation lays the dealers out as a single-column
        // list.
        recyclerView.layoutManager = GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(Utilities.VerticalItemDecoration(Utilities.dpTopx(activity, 1f)))
        recyclerView.adapter = recyclerAdapter


        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return this@DealerLocatorFragment.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@DealerLocatorFragment.isLoading
            }

            override fun loadMoreItems() {
                this@DealerLocatorFragment.isLoading = true
                loadData()
            }

        })

        return v
    }

    private fun ShowNotify(msg: String) {
        Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show()
    }

    private fun ShowMobileNumberDialog(mobile: String?) {
        // Each comma-separated part of the mobile field becomes one dialog item, and the tapped
        // index picks the same part from a fresh split. For example, "111,222" shows two items,
        // and tapping the second dials 222.
        AlertDialog.Builder(activity).setTitle("Call to").setItems(mobile!!.split(",").toTypedArray(), { dialog, which ->
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.fromParts("tel", mobile.split(",")[which], null)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(Intent.createChooser(intent, "Call to"))
            dialog!!.dismiss()
        }).show()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btnFilter -> {
                // The filter view is built once and reused, so whatever was chosen in it stays
                // when the panel is reopened.
                if (dealerFilterView == null) {
                    dealerFilterView = DealerFilterView(activity, object : RequestCallback {
                        override fun result(result: Any?) {
                            (activity as HomeActivity).closeBottombar()
                            filterObject = result as JsonObject
                            resetSortParams()
                            loadData()
                        }
                    })
                }
                (activity as HomeActivity).openBottombar(dealerFilterView!!, Utilities.heightPixels - Utilities.dpTopx(activity, 270f), object : RequestCallback {
                    override fun result(result: Any?) {

                    }
                })
            }
            R.id.btnSort -> {
                (activity as HomeActivity).openSortDrawer(sortList, object : RequestCallback {
                    override fun result(result: Any?) {
                        if (result != null && result is FilterView.FilterValue) {
                            for (sortValue in sortList) {
                                // Labels are compared ignoring case, so the chosen entry is marked
                                // selected and every other entry is cleared.
                                sortValue.setSelected(sortValue.label.equals(result.label, true))
                            }
                            applySort()
                        }
                    }
                })
            }
        }
    }

    private fun applySort() {
        // Clears the loaded rows and paging first, so the sorted result starts again from page
        // one.
        resetSortParams()
        // This local object is filled and then assigned to the field, which replaces any earlier
        // sort entirely.
        val sortObject = JsonObject()
        try {
            for (sortValue in sortList) {
                if (sortValue.isSelected) {
                    sortObject.addProperty(sortValue.code, sortValue.value)
                }
            }
        } catch (e: Exception) {
            System.out.print(e.message)
        }
        this@DealerLocatorFragment.sortObject = sortObject
        loadData()
    }


    /**
     * Resets only the list and paging; filterObject and sortObject are left as they are.
     */
    private fun resetSortParams() {
        dealerList.clear()
        // The list must hear of the clearing at once, or a scroll before the reply binds rows
        // that are gone.
        recyclerAdapter.notifyDataSetChanged()
        index = 1
        total_dealer = 0
        isLastPage = false
    }


    private fun loadData() {
        // Set here as well as in the scroll listener, so the filter and sort reloads also stop the
        // listener from firing a second request.
        isLoading = true
        val params =
                hashMapOf("page" to index.toString(), "filter" to if (filterObject.size() > 0) filterObject else "",
                        "sortby" to if (sortObject.size() > 0) sortObject else "")
        ApiUtils().callServiceObject(activity, APIServices.ServiceType.DEALER_LOCATER, params, this)
    }

    override fun success(url: String, result: Any, msg: String) {
        try {

            if (result is JSONObject) {
                // Parsed through a float so that a count such as "25.0" becomes 25.
                total_dealer = result.getString("total_dealer").toFloat().toInt()
                val dealerArray = result.getJSONArray("dealer")
                for (i in 0 until dealerArray.length()) {
                    dealerList.add(Dealer.build(dealerArray.getJSONObject(i)))
                }
                // When the reply arrives before onCreateView, the rows are still stored and will
                // show once the adapter is attached.
                if (layoutAssert != null) {
                    recyclerAdapter.notifyDataSetChanged()
                    data_assert.visibility = View.GONE
                }
            }

            // A retry from the error layout calls loadData with the current index, so it asks for
            // the same page again.
            if (dealerList.isEmpty() && layoutAssert != null) {
                Utilities.showErrorLayout(data_assert, "No Data found", object : RequestCallback {
                    override fun result(result: Any?) {
                        loadData()
                    }
                });
            }

            // For example, with total_dealer 25 and 10 rows held, index goes from 1 to 2. Once 25
            // or more rows are held, isLastPage stops further requests.
            if (total_dealer <= dealerList.size) {
                isLastPage = true
            } else
                index++
        } catch (e: Exception) {
            print(e.printStackTrace())
        }


        // Runs after the catch, so a malformed reply still releases the loading flag and lets a
        // later scroll try again.
        isLoading = false

    }

    override fun fail(url: String, msg: String) {
        if (layoutAssert != null) {
            // With rows already shown, a failed later page only shows a message; with none, the
            // full error layout offers a retry.
            if (dealerList.size > 0)
                Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show()
            else {
                Utilities.showErrorLayout(layoutAssert!!, msg, object : RequestCallback {
                    override fun result(result: Any?) {
                        loadData()
                    }
                });
            }
        }
        isLoading = false
    }

    override fun cancel() {
        // A cancelled request leaves the screen only when nothing has been loaded; with rows
        // present the list stays as it is.
        if (dealerList.size <= 0) {
            activity!!.onBackPressed()
        }
    }


}
