/*
 * Loads notifications page by page from the NOTIFICATIONS service and passes a tapped
 * notification's deep-link fields to HomeActivity. onCreate logs a screen view and requests the
 * first page, and a scroll listener asks for further pages while the isLoading and isLastPage
 * flags allow it. success appends each page, marks items the local SQLite handler has recorded as
 * viewed, and advances index until total_records is reached. fail shows a Snackbar or a retry
 * layout, depending on whether anything is loaded yet.
 */
package com.zalsavel.trumpet.Fragments

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalsavel.trumpet.Analytics.EventName
import com.zalsavel.trumpet.Analytics.ScreenName
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.Notification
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
import com.zalsavel.trumpet.db.SQLiteHandler

import org.json.JSONObject

class NotificationFragment : Fragment(),ServiceCallback {
    private lateinit var title:String
    private lateinit var recyclerView:RecyclerView
    private lateinit var recyclerAdapter : RecyclerAdapter<Notification>
    private lateinit var layout_assert:View
    private lateinit var v:View
    /**
     * This list grows across pages and is never cleared here, and the adapter is given this same
     * list.
     */
    private var notificationlist=ArrayList<Notification>()
    private var isOffline=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = arguments!!.getString("title", "")
        isOffline=arguments!!.getBoolean("isOffline")
        Utilities.trackEvent(activity,ScreenName.NotificationScreen,EventName.ScreenView,"","")
        loadList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)
        v =inflater.inflate(R.layout.fragment_notification,null)
        val header= v.findViewById<CustomTextView>(R.id.action_bar_text)
        header.text=title
        recyclerView=v.findViewById(R.id.recyclerView)
        layout_assert=v.findViewById(R.id.layout_assert)
        // A tap copies dp_id, dp_type and title into a blank Intent so that
        // HomeActivity.initDeeplinkData can route it.
        recyclerAdapter= RecyclerAdapter(activity,notificationlist,"notification",object :ItemOnClick {
            override fun OnItemClick(obj: Any?, position: Int, action: Int) {
                when(obj) {
                    is Notification -> {
                        val intent = Intent()
                        intent.putExtra("dp_id", obj.dp_id)
                        intent.putExtra("dp_type", obj.dp_type)
                        intent.putExtra("title", obj.title)
                        (activity as HomeActivity).initDeeplinkData(intent)
                    }
                }
            }
        })
        recyclerView.layoutManager = GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false)
        recyclerView.adapter = recyclerAdapter
        val layoutManager=recyclerView.layoutManager as GridLayoutManager
        // When the listener calls loadMoreItems, it marks a load in progress and requests the page
        // at index. The two overrides report the fragment's paging flags.
        recyclerView.addOnScrollListener(object:PaginationScrollListener(layoutManager) {
            override fun loadMoreItems() {
                isLoading = true
                loadList()
            }

            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }
        })
        return v
    }
    /**
     * This is the page number sent as the page parameter. It starts at 1, and only success
     * advances it.
     */
    var index = 1
    private fun loadList(){
        // The flag is set before the request so the scroll listener does not start a second load
        // while this one is pending.
        isLoading = true
        val param=HashMap<String,String>()
        param.put("page", index.toString())
        ApiUtils().callService(activity, APIServices.ServiceType.NOTIFICATIONS,param,this)
    }
    var total: Int = 0
    var isLastPage: Boolean = false;
    var isLoading: Boolean = false;
    override fun success(url: String, result: Any, msg: String) {
        when(result) {
            is JSONObject -> {
                // total_records is read as a string and parsed through Float, so "25" and "25.0"
                // both give 25, and a missing field gives 0.
                total = result.optString("total_records", "0").toFloat().toInt()
                val jsonArray = result.getJSONArray("items")
                jsonArray.length().let {
                    (0 until it).mapTo(notificationlist) {
                        val notification = Notification.build(jsonArray.getJSONObject(it))
                        // The viewed state comes from the local database, not from the server
                        // response.
                        if (SQLiteHandler.getHandler(activity).isNotificationViewed(notification))
                            notification.viewed = "yes"
                        notification
                    }
                }
                layout_assert.visibility = View.GONE
                recyclerAdapter.notifyDataSetChanged()
            }
        }
        // This check also runs when the result is not a JSONObject, and in that case nothing was
        // appended.
        if(notificationlist.isEmpty()){
            Utilities.showErrorLayout(layout_assert,"No Data found",object:RequestCallback{
                override fun result(obj: Any?) {
                    loadList()
                }
            })
        }
        // With a total of 25 and 10 items loaded, isLastPage stays false and index moves to 2.
        // Once 30 items are loaded, or if total is 0, paging stops.
        if(total<=notificationlist.size)
            isLastPage=true
        else index++
        isLoading = false
    }

    override fun fail(url: String, msg: String) {
        // When items are already shown, a failure only shows a Snackbar and keeps the list. index
        // is unchanged, so the next scroll load asks for the same page again.
        if(notificationlist.size>0){
            ShowNotify(msg)
        }else
            Utilities.showErrorLayout(layout_assert,msg,object:RequestCallback{
                override fun result(obj: Any?) {
                    loadList()
                }
            })
        isLoading = false
    }

    override fun cancel() {
        // The fragment leaves the screen only when nothing has been loaded, so a cancelled later
        // page keeps the existing list visible.
        if(notificationlist.size<=0)
            activity!!.onBackPressed()
    }

    private fun ShowNotify(msg:String){
        Snackbar.make(v,msg, Snackbar.LENGTH_SHORT).show()
    }
}
