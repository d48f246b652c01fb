/*
 * Shows a vertical list of news items from the NEWS service, and opens a tapped item's web link in
 * a WebViewFragment. onCreate starts the request, onCreateView builds the list and its adapter,
 * and the ServiceCallback methods then fill newslist, show a retry layout, or leave the screen.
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
import com.zalsavel.trumpet.Pojo.News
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

class NewsFragment : Fragment(),ServiceCallback {
    private lateinit var title:String
    private lateinit var recyclerView:RecyclerView
    private lateinit var recyclerAdapter : RecyclerAdapter<News>
    private lateinit var layout_assert:View
    /**
     * This is the backing list handed to the adapter. success refills this same object in place,
     * so notifyDataSetChanged shows the new contents.
     */
    private var newslist=ArrayList<News>()
    private var isOffline=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be set, and a missing title falls back to an empty string.
        title = arguments!!.getString("title", "")
        isOffline=arguments!!.getBoolean("isOffline")
        loadList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)
        val v = inflater.inflate(R.layout.fragment_news,null)
        val header= v.findViewById<CustomTextView>(R.id.action_bar_text)
        header.text=title
        recyclerView=v.findViewById(R.id.recyclerView)
        layout_assert=v.findViewById(R.id.layout_assert)
        // Clicks only act on News items with a non-empty web_url. They open WebViewFragment with
        // that item's title and URL, and isOffline is always false.
        recyclerAdapter= RecyclerAdapter(activity,newslist,"news",object:ItemOnClick{
            override fun OnItemClick(obj: Any?, position: Int, action: Int) {
                when(obj){
                    is News ->{
                        if(obj.web_url!=null && obj.web_url.isNotEmpty()){
                            val data= Bundle()
                            data.putString("title",obj.title)
                            data.putBoolean("isOffline",false)
                            data.putString("url",obj.web_url)
                            (activity as HomeActivity).replaceFragment(obj.title,WebViewFragment(),data)
                        }
                    }
                }
            }

        })
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(Utilities.VerticalItemDecoration(2f))
        recyclerView.adapter = recyclerAdapter
        return v
    }

    private fun loadList(){
        val param=HashMap<String,String>()
        // Sends the NEWS request with no parameters, and the outcome comes back through success,
        // fail or cancel on this fragment.
        ApiUtils().callService(activity, APIServices.ServiceType.NEWS,param,this)
    }

    override fun success(url: String, result: Any, msg: String) {
        // Each success replaces the whole list, so a retry after fail does not duplicate items. A
        // result that is not an ArrayList leaves the list empty.
        newslist.clear()
        try {
            if(result is ArrayList<*>){
                // Every element is cast to JSONObject. A wrong element type throws, the catch
                // below handles it, and only the items built before it stay in the list.
                result.indices.mapTo(newslist) { News.build(result[it] as JSONObject) }
            }
            recyclerAdapter.notifyDataSetChanged()
        }catch (e:Exception){
            print(e.message)
        }
    }

    override fun fail(url: String, msg: String) {
        layout_assert.visibility=View.VISIBLE
        // Shows the error layout with the message, and its retry callback repeats the same
        // request.
        Utilities.showErrorLayout(layout_assert,msg,object : RequestCallback {
            override fun result(obj: Any?) {
                loadList()
            }
        })
    }

    override fun cancel() {
        activity!!.onBackPressed()
    }

}
