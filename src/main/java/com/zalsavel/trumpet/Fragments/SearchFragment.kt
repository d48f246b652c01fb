/*
 * Shows a search screen whose suggestion list is fetched from a web service as the user types. The
 * title and offline flag are read from the arguments in onCreate, and onCreateView then wires the
 * search bar, the button and the list. Typing three or more non-blank characters calls loadList,
 * and replies come back through success or fail. Those handlers refill the shared searchlist that
 * the adapter displays, or show an error layout. Tapping a suggestion opens ProductListFragment
 * for that term.
 */
package com.zalsavel.trumpet.Fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar

import com.zalsavel.trumpet.Analytics.EventName
import com.zalsavel.trumpet.Analytics.ScreenName
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.Pojo.SearchItem
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.CustomEditText
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.adapters.ItemOnClick
import com.zalsavel.trumpet.adapters.RecyclerAdapter

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class SearchFragment : Fragment(), ServiceCallback {
    private lateinit var btnSearch: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var search_bar: CustomEditText
    private lateinit var layout_assert: View
    private lateinit var progressbar: ProgressBar
    private lateinit var recyclerAdapter: RecyclerAdapter<SearchItem>
    /**
     * The adapter holds this same list instance, and success clears and refills it in place, so it
     * must not be reassigned.
     */
    private val searchlist = ArrayList<SearchItem>()
    private lateinit var title: String
    private var isOffline: Boolean = false
    private lateinit var data_assert: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.trackEvent(activity, ScreenName.SearchScreen, EventName.ScreenView, "", "")
        // The non-null assertion throws if the fragment has no arguments, and the title falls back
        // to "" when the key is absent.
        title = arguments!!.getString("title", "")
        // This is false when the key is missing.
        isOffline = arguments!!.getBoolean("isOffline")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).NewInsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)
        val rootview = inflater.inflate(R.layout.fragment_search, null)
        search_bar = rootview.findViewById(R.id.search_bar)
        btnSearch = rootview.findViewById(R.id.btnSearch)
        recyclerView = rootview.findViewById(R.id.recyclerView)
        layout_assert = rootview.findViewById(R.id.layout_assert)
        progressbar = rootview.findViewById(R.id.progressbar)
        data_assert = rootview.findViewById(R.id.data_assert)
        // Items built later in success appear only after notifyDataSetChanged, because the adapter
        // reads searchlist directly.
        recyclerAdapter = RecyclerAdapter(activity, searchlist,"search",object : ItemOnClick {
            override fun OnItemClick(`object`: Any?, position: Int, subposition: Int) {
                // Clicks carrying anything other than a SearchItem are ignored.
                if (`object` != null && `object` is SearchItem) {
                    val args = Bundle()
                    args.putString("title",`object`.title)
                    args.putBoolean("isOffline",isOffline)
                    args.putString("from","search")
                    // The suggestion's title serves both as the next screen's title and as its
                    // search term, and the offline flag is passed on unchanged.
                    args.putString("term",`object`.title)
                    (activity as HomeActivity).replaceFragment(`object`.title,ProductListFragment(),args)
                    Utilities.trackEvent(activity,ScreenName.SearchScreen,EventName.SearchTerm, "", `object`.title)
                }
            }
        })
        recyclerView.adapter = recyclerAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(Utilities.VerticalItemDecoration(1f))
        search_bar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Length is checked on the trimmed text, but the untrimmed text is sent, so " abc"
                // queries " abc" while "ab" sends nothing. Each qualifying keystroke fires a
                // separate request.
                if (charSequence != null && charSequence.trim().isNotEmpty())
                    if (charSequence.trim().length > 2)
                        loadList(charSequence.toString())
                // The no-data message is hidden on every change, even when no request is sent.
                data_assert.visibility = View.GONE
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })
        // The typed term opens its result list, from the magnifier or the keyboard's search key.
        btnSearch.setOnClickListener {
            (activity as HomeActivity).performSearch(search_bar.text.toString())
        }
        // This returns true only for the search action once performClick reports a handled click.
        // Other actions return false, so default editor handling still runs.
        search_bar.setOnEditorActionListener { _, actionId, _ -> actionId == EditorInfo.IME_ACTION_SEARCH && btnSearch.performClick() }
        search_bar.requestFocus()
        // Bring up the keyboard for the focused search bar
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard's state rather than forcing it open.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
        return rootview
    }

    /**
     * The progress bar stays visible until success or fail hides it.
     */
    private fun loadList(query: String) {
        progressbar.visibility = View.VISIBLE
        val params = HashMap<String, String>()
        params["query"] = query
        // The reply is delivered to this fragment's success or fail.
        ApiUtils().setAsync(true).callService(activity, APIServices.ServiceType.AUTO_SEARCH, params, this)
    }

    override fun success(url: String, result: Any, msg: String) {
        progressbar.visibility = View.GONE
        // The list is cleared before parsing, so a result that is not a list leaves it empty and
        // triggers the no-data message.
        searchlist.clear()
        if (result is ArrayList<*>) {
            for (data in result)
                // Each element is cast to JSONObject, and any other element type throws here.
                searchlist.add(SearchItem.build(data as JSONObject))
        }
        if (searchlist.isEmpty())
            // The retry callback does nothing, so this message only informs.
            Utilities.showErrorLayout(data_assert, "No Data found", false, object : RequestCallback {
                override fun result(`object`: Any?) {

                }
            })
        recyclerAdapter.notifyDataSetChanged()
    }

    override fun fail(url: String, msg: String) {
        progressbar.visibility = View.GONE
        layout_assert.visibility = View.VISIBLE
        // Retry re-queries with the bar's current text, not the failed query, and skips the
        // three-character check.
        Utilities.showErrorLayout(layout_assert, msg, object : RequestCallback {
            override fun result(`object`: Any?) {
                loadList(search_bar.text.toString())
            }

        })
    }

    /**
     * Cancellation changes no views, so a visible progress bar stays visible.
     */
    override fun cancel() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing focus when the view is torn down leaves no focused search bar behind.
        search_bar.clearFocus()
    }
}
