/*
 * Shows blogs fetched from the BLOGS web service in a vertical RecyclerView and opens a tapped
 * blog's page in a WebViewFragment. onCreate reads the title from the arguments and starts the
 * request, and onCreateView builds the list around bloglist, which the success callback later
 * refills. On failure an error layout offers a retry that repeats the same request, and on cancel
 * the host activity goes back.
 */
package com.zalsavel.trumpet.Fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.Blog
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.CustomTextView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.adapters.ItemOnClick
import com.zalsavel.trumpet.adapters.RecyclerAdapter
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class BlogsFragment : Fragment(), ServiceCallback {

    private lateinit var title: String
    private lateinit var layout_assert: View
    /**
     * Handed to the adapter in onCreateView; success clears and refills this list before notifying
     * the adapter.
     */
    private val bloglist: ArrayList<Blog> = ArrayList()
    private lateinit var recyclerAdapter: RecyclerAdapter<Blog>
    private lateinit var recyclerView: RecyclerView
    private var isOffline: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be set, or the !! throws; a missing title becomes an empty string.
        title = arguments!!.getString("title", "")
        isOffline = arguments!!.getBoolean("isOffline")
        loadList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)
        val view = inflater.inflate(R.layout.fragment_blogs, null)
        val myToolbarTitle = view.findViewById<CustomTextView>(R.id.action_bar_text)
        myToolbarTitle.text = title
        recyclerView = view.findViewById(R.id.recyclerView)
        layout_assert = view.findViewById(R.id.layout_assert)
        recyclerAdapter = RecyclerAdapter(activity, bloglist, "blogs", object : ItemOnClick {
            override fun OnItemClick(item: Any?, position: Int, action: Int) {
                // Open the blog's web page only when it has a non-empty URL
                if (item is Blog && item.web_url != null && item.web_url.length > 0) {
                    val bundle = Bundle()
                    bundle.putString("title", item.title)
                    bundle.putBoolean("isOffline", false)
                    // The blog's URL goes to WebViewFragment under "url", with isOffline forced to
                    // false.
                    bundle.putString("url", item.web_url)
                    (activity as HomeActivity).replaceFragment(item.title, WebViewFragment(), bundle)
                }
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(Utilities.VerticalItemDecoration(2f))
        recyclerView.adapter = recyclerAdapter
        return view
    }

    private fun loadList() {
        val map = HashMap<String, String>()
        // Sends no parameters and registers this fragment for the success, fail and cancel
        // callbacks.
        ApiUtils().callService(activity, APIServices.ServiceType.BLOGS, map, this)
    }

    override fun success(url: String, result: Any, msg: String) {
        // Clearing first makes each response replace the list rather than append to it; a result
        // that is not an ArrayList leaves it empty.
        bloglist.clear()
        try {
            if (result is ArrayList<*>) {
                for (i in result.indices)
                    // Each element must be a JSONObject, or the cast throws and the loop stops.
                    bloglist.add(Blog.build(result[i] as JSONObject))
            }
            recyclerAdapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            // Only the message is printed, so any blogs added before the error stay in the list.
            System.out.print(ex.message)
        }
    }

    override fun fail(url: String, msg: String) {

        layout_assert.visibility = View.VISIBLE
        // The retry callback calls loadList again.
        Utilities.showErrorLayout(layout_assert, msg, object : RequestCallback {
            override fun result(result: Any?) {
                loadList()
            }
        })
    }

    override fun cancel() {
        activity!!.onBackPressed()
    }
}
