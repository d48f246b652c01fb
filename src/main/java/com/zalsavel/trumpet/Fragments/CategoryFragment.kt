/*
 * Shows a category screen with a horizontal slider of categories fetched from the server and,
 * below it, a vertical list of the selected category's subcategories; tapping a subcategory opens
 * a ProductListFragment. onCreate reads the arguments and starts the request, and onCreateView
 * builds the views and an adapter over subCategoryList. Both the view setup and the success
 * callback can call loadOptionBar, which binds optionItems to the slider and fills the list from
 * the first option. A non-null layoutAssert is how the callbacks tell whether the views exist yet.
 */
package com.zalsavel.trumpet.Fragments

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalsavel.trumpet.Analytics.EventName
import com.zalsavel.trumpet.Analytics.ScreenName
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.Category
import com.zalsavel.trumpet.Pojo.OnItemClick
import com.zalsavel.trumpet.Pojo.OptionItem
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.OptionSliderView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.adapters.ItemOnClick
import com.zalsavel.trumpet.adapters.RecyclerAdapter

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class CategoryFragment : Fragment() {

    private lateinit var title: String
    private lateinit var categoryid: String
    private lateinit var action_bar_text: TextView
    private var isOffline: Boolean = false
    private lateinit var data_assert: View
    /**
     * Stays null until onCreateView looks it up, so the request callbacks check it before touching
     * any view.
     */
    private var layoutAssert: View? = null
    private lateinit var v: View
    private lateinit var recyclerAdapter: RecyclerAdapter<Category>
    /**
     * Holds one entry per fetched category, each carrying its Category as the object; the slider
     * and the selection logic both read this list.
     */
    var optionItems: MutableList<OptionItem> = ArrayList()
    private lateinit var optionSlider: OptionSliderView
    private lateinit var recyclerView: RecyclerView
    private var categoryList = ArrayList<Category>()
    /**
     * Backs recyclerAdapter, so it is only cleared and refilled in place and never reassigned; a
     * new list would not be seen by the adapter.
     */
    private var subCategoryList = ArrayList<Category>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calling arguments!! throws if the fragment was created without a Bundle; a missing
        // "title" falls back to an empty string.
        title = arguments!!.getString("title", "")
        isOffline = arguments!!.getBoolean("isOffline")
        categoryid = arguments!!.getString("categoryid")

        Utilities.trackEvent(activity, ScreenName.CategoryScreen, EventName.ScreenView, "", title)

        // The request starts in onCreate, so the result can arrive before or after onCreateView.
        // A result that comes first only keeps the tabs, and onCreateView's loadOptionBar shows
        // them; a later one calls loadOptionBar itself.
        loadData()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)
        // Inflated with no parent, so the root view gets no layout params from a container.
        v = layoutInflater.inflate(R.layout.fragment_category, null)

        action_bar_text = v.findViewById(R.id.action_bar_text)
        action_bar_text.text = title
        data_assert = v.findViewById(R.id.data_assert)
        layoutAssert = v.findViewById(R.id.layout_assert)

        optionSlider = v.findViewById(R.id.optionSlider)
        recyclerView = v.findViewById(R.id.recyclerView)

        // Each tapped subcategory opens a product list keyed by its id, always with isOffline
        // false and "from" set to "home".
        recyclerAdapter = RecyclerAdapter(activity, subCategoryList, "category_list", object : ItemOnClick {
            override fun OnItemClick(obj: Any?, position: Int, status: Int) {
                if (obj is Category) {
                    val bundle = Bundle()
                    bundle.putString("title", obj.name)
                    bundle.putBoolean("isOffline", false)
                    bundle.putString("from", "home")
                    bundle.putString("id", obj.id)
                    (activity as HomeActivity).replaceFragment(obj.name, ProductListFragment(), bundle)


                }

            }
        })


        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(Utilities.VerticalItemDecoration(Utilities.dpTopx(activity, 2f)))
        recyclerView.adapter = recyclerAdapter

        // If the response has not arrived yet, optionItems is empty here and loadOptionBar ends up
        // hiding the slider.
        loadOptionBar()
        return v
    }


    private fun loadOptionBar() {

        optionSlider.visibility = View.VISIBLE
        optionSlider.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorPrimaryDark))
        optionSlider.setIndicatorColor(Color.RED, Color.WHITE)


        // Preselect the first option when nothing is shown yet
        if (optionItems.size > 0 && subCategoryList.isEmpty()) {
            // Example: with options A and B and an empty list, A is marked selected and its
            // subcategories fill the list; a later call finds the list non-empty and keeps the
            // current selection.
            optionItems[0].setSelected(true)
            subCategoryList.clear()
            subCategoryList.addAll((optionItems[0].`object` as Category).categories)
            recyclerAdapter.notifyDataSetChanged()
        }

        optionSlider.initialize(optionItems, object : OnItemClick {
            override fun OnItemClick(obj: Any?, position: Int) {
                if (obj is OptionItem) {
                    if (obj.`object` is Category) {
                        Utilities.trackEvent(activity, ScreenName.CategoryScreen, EventName.ScreenView, obj.id.toString(), obj.name)
                        // Marks only the option whose id matches the tapped one, so exactly one
                        // option shows as selected.
                        for (optionItem in optionItems) {
                            optionItem.setSelected(optionItem.id == obj.id)
                        }
                        subCategoryList.clear()
                        subCategoryList.addAll((obj.`object` as Category).categories)
                        recyclerAdapter.notifyDataSetChanged()
                    }
                }
            }
        }, 3, R.layout.view_option_slider_cat_item, true, false)

        // Hidden when there are no options, for example when the view is built before any data has
        // loaded.
        if (optionItems.isEmpty())
            optionSlider.visibility = View.GONE
    }


    private fun loadData() {
        val hashMap = HashMap<String, String>()
        hashMap["category_id"] = categoryid

        ApiUtils().callService(activity, APIServices.ServiceType.CATEGORIES, hashMap, object : ServiceCallback {
            override fun success(url: String, result: Any, msg: String) {
                // A result that is not a list leaves categoryList with its previous contents.
                if (result is ArrayList<*>) {
                    categoryList.clear()
                    // Each element is cast to JSONObject, so any other element type throws a
                    // ClassCastException.
                    result.mapTo(categoryList) { Category.build(it as JSONObject) }
                }

                if (categoryList.isEmpty()) {
                    // The empty-data error, with its retry, is shown only once the views exist;
                    // before that, an empty result shows nothing.
                    if (layoutAssert != null) {
                        Utilities.showErrorLayout(data_assert, "No Data found", object : RequestCallback {
                            override fun result(obj: Any?) {
                                loadData()
                            }
                        })
                    }
                } else {
                    if (layoutAssert != null) {
                        data_assert.visibility = View.GONE
                        recyclerAdapter.notifyDataSetChanged()
                    }

                    for (category in categoryList) {
                        // The option id comes from parsing category.id, so a non-numeric id throws
                        // NumberFormatException; this id is what the selection loop compares.
                        optionItems.add(OptionItem().setId(Integer.parseInt(category.id)).setName(category.name.toUpperCase()).setImgResource(R.drawable.selected_red_strip).setSelected(false).setObject(category))
                    }
                    // Before onCreateView runs, only optionItems is filled, and the loadOptionBar
                    // call there binds them to the slider.
                    if (layoutAssert != null)
                        loadOptionBar()
                }


            }

            // Failures show the message in layoutAssert with a retry that repeats the whole
            // request, but only once the views exist.
            override fun fail(url: String, msg: String) {
                if (layoutAssert != null)
                    Utilities.showErrorLayout(layoutAssert!!, msg, object : RequestCallback {
                        override fun result(obj: Any?) {
                            loadData()
                        }
                    })
            }

            // Cancelling the request leaves the screen; activity!! throws if the fragment is
            // already detached.
            override fun cancel() {
                activity!!.onBackPressed()
            }


        })
    }


    /**
     * Anchored to v, so this needs onCreateView to have run.
     */
    private fun ShowNotify(msg: String) {
        Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show()
    }

    private fun ShowMessage(s: String) {
        Snackbar.make(v, s, Snackbar.LENGTH_SHORT).show()
    }

}
