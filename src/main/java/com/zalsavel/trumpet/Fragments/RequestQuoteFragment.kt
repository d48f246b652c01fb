/*
 * Shows a paged list of quotes from the MY_QUOTES service in a single-column RecyclerView and asks
 * for the next page as the user scrolls. onCreate sends the first request before any view exists;
 * onCreateView wraps the shared quoteList in an adapter and adds a scroll listener that reads
 * isLoading and isLastPage and calls loadData for more. success appends each page, then advances
 * index or sets isLastPage from total_records; fail shows a snackbar or a retry layout. Both
 * callbacks clear isLoading, which guards against overlapping requests.
 */
package com.zalsavel.trumpet.Fragments

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.Quote
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.CustomTextView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.adapters.ItemOnClick
import com.zalsavel.trumpet.adapters.PaginationScrollListener
import com.zalsavel.trumpet.adapters.RecyclerAdapter

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class RequestQuoteFragment : Fragment(), ServiceCallback {

    private lateinit var v: View

    private lateinit var recyclerView: RecyclerView

    private var quoteList = ArrayList<Quote>()
    private lateinit var recyclerAdapter: RecyclerAdapter<Quote>

    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    var total_records: Int = 0
    var index = 1
    private lateinit var title: String
    private lateinit var data_assert: View
    private var layoutAssert: View? = null
    private var isOffline: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment must be created with arguments, or the !! throws here.
        title = arguments!!.getString("title", "")
        isOffline = arguments!!.getBoolean("isOffline")

        // The first page is requested before onCreateView runs, so success can arrive while
        // layoutAssert is still null.
        loadData()

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)

        v = layoutInflater.inflate(R.layout.fragment_request_quote, null)

        val txtTitle = v.findViewById<CustomTextView>(R.id.action_bar_text)
        txtTitle.text = title

        layoutAssert = v.findViewById(R.id.layout_assert)
        data_assert = v.findViewById(R.id.data_assert)
        recyclerView = v.findViewById(R.id.recyclerView)

        // The adapter holds quoteList itself, so quotes appended in success appear after
        // notifyDataSetChanged without building a new list.
        recyclerAdapter = RecyclerAdapter(activity, quoteList, "quote_list", object : ItemOnClick {
            override fun OnItemClick(`object`: Any, index: Int, id: Int) {

            }
        })
        recyclerView.layoutManager = GridLayoutManager(activity, 1, RecyclerView.VERTICAL, false)

        val dividerItemDecoration = Utilities.VerticalItemDecoration(
            Utilities.dpTopx(activity, 1f)
        )
        recyclerView.addItemDecoration(
            dividerItemDecoration
        )

        recyclerView.adapter = recyclerAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(recyclerView.layoutManager as GridLayoutManager) {

            override fun isLastPage(): Boolean = this@RequestQuoteFragment.isLastPage

            override fun isLoading(): Boolean = this@RequestQuoteFragment.isLoading

            override fun loadMoreItems() {
                // Set before loadData so further scroll events do not start a second request for
                // the same page.
                this@RequestQuoteFragment.isLoading = true

                loadData()
            }
        })

        return v
    }


    private fun loadData() {

        isLoading = true
        val params = HashMap<String, String>()
        // index starts at 1 and only grows in success, so a retry repeats the page that failed.
        params["page"] = index.toString()
        ApiUtils().callService(activity, APIServices.ServiceType.MY_QUOTES, params, this)
    }

    override fun success(url: String, result: Any, msg: String) {


        try {

            if (result is JSONObject) {


                // Read as a string and parsed through a float, so a value such as "25.0" becomes
                // 25.
                total_records = result.getString("total_records").toFloat().toInt()

                val jsonArray: JSONArray = result.getJSONArray("myquotes")
                for (i in 0 until jsonArray.length()) {
                    quoteList.add(Quote.build(jsonArray.getJSONObject(i), context))
                }

                // Views are only touched once onCreateView has set layoutAssert; before that, the
                // page still lands in quoteList but index and isLastPage stay unchanged.
                if (layoutAssert != null) {
                    data_assert.visibility = View.GONE

                    recyclerAdapter.notifyDataSetChanged()

                    // An empty first page shows a message with a retry that calls loadData for the
                    // same index.
                    if (quoteList.isEmpty()) {
                        Utilities.showErrorLayout(data_assert, "No Data found", object : RequestCallback {
                            override fun result(`object`: Any) {
                                loadData()
                            }
                        })
                    }

                    // With total_records 25 and 10 quotes loaded, 10 < 25, so index becomes 2;
                    // once the list holds 25, no more pages are requested.
                    if (total_records <= quoteList.size) {
                        isLastPage = true
                    } else {
                        index++
                    }
                }

            }
        } catch (e: Exception) {
            // Parsing errors are only printed; isLoading is still cleared below so scrolling can
            // try again.
            print(e.printStackTrace())
        }



        isLoading = false
    }

    override fun fail(url: String, msg: String) {

        if (layoutAssert != null) {
            // Quotes already shown stay visible and only a snackbar reports the error; with none
            // loaded, the retry layout replaces the content.
            if (quoteList.size > 0) {
                Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show()
            } else {
                Utilities.showErrorLayout(layoutAssert!!, msg, object : RequestCallback {
                    override fun result(`object`: Any) {
                        loadData()
                    }
                })
            }
        }

        isLoading = false

    }

    override fun cancel() {
        // Cancelling the request leaves the screen through the activity's back handling.
        activity!!.onBackPressed()
    }
}
