/*
 * Shows a paged grid or list of products for a category, a search term, recently viewed items, new
 * launches, the wishlist or a deep link. When online it reads the web service; when offline it
 * reads the local SQLite store. onCreate reads the mode from the arguments. onCreateView then
 * builds the adapter, the scroll listener and the bar visibility, and starts the first loadData.
 * Online replies come back to this fragment through success or fail. These append to productList,
 * which the adapter renders, and move index, total, isLastPage and isLoading, which the
 * PaginationScrollListener reads before it asks for the next page. Sort, filter and subcategory
 * picks call a reset method first, so the next request starts again at page 1 with the current
 * filterObject and sortObject.
 */
package com.zalsavel.trumpet.Fragments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.zalsavel.trumpet.Analytics.EventName
import com.zalsavel.trumpet.Analytics.ScreenName
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.AppComponents.RegisterActivity
import com.zalsavel.trumpet.Pojo.Category
import com.zalsavel.trumpet.Pojo.OnItemClick
import com.zalsavel.trumpet.Pojo.OptionItem
import com.zalsavel.trumpet.Pojo.Product
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Constants
import com.zalsavel.trumpet.Utilities.PicassoCache
import com.zalsavel.trumpet.Utilities.ShareProduct
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.FilterView
import com.zalsavel.trumpet.Views.FilterView.Filter
import com.zalsavel.trumpet.Views.FilterView.FilterValue
import com.zalsavel.trumpet.Views.OptionSliderView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.adapters.ItemOnClick
import com.zalsavel.trumpet.adapters.PaginationScrollListener
import com.zalsavel.trumpet.adapters.RecyclerAdapter
import com.zalsavel.trumpet.db.SQLiteHandler
import com.facebook.CallbackManager
import com.google.gson.JsonObject
import com.squareup.picasso.Target

import java.util.Collections

import org.json.JSONArray
import org.json.JSONObject

@Suppress("DEPRECATION")
class ProductListFragment : Fragment(), View.OnClickListener, ServiceCallback {

    /**
     * Created in onCreate. onActivityResult hands every result to it, so it must exist before any
     * activity result arrives.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Either "grid" or "list". It matches the span count of the current GridLayoutManager (2 or 1)
     * and the type passed to recyclerAdapter.setListType. btnToggleList and a sort entry with an
     * empty code both flip it.
     */
    private var layoutType = "grid"
    /**
     * The "id" argument. In the deeplink_cat flow, success replaces it with the id of the category
     * in the response.
     */
    private var categoryid = ""
    /**
     * The mode, taken from the "from" argument. The code checks for search, recent, launch,
     * wishlist, deeplink, deeplink_cat, home and notification. After a deeplink or deeplink_cat
     * response it is set to "notification", so every later loadData call takes the PRODUCT_LIST
     * branch.
     */
    private var from: String = ""
    private var searchterm: String = ""
    //Category Based
    private var selectedCategoryid = "0"
    private var title = ""
    private var isLoadMenu: Boolean = false
    private var isOffline: Boolean = false
    /**
     * The same list instance is handed to optionSlider.initialize, so items added later by
     * loadOptionBar appear after notifyDataSetChanged. While it is empty, success builds it from
     * the response's "category" array.
     */
    var optionItems: MutableList<OptionItem> = mutableListOf()
    var categoryList: ArrayList<Category> = arrayListOf()
    /**
     * The same instance is given to the adapter and is never reassigned. Every clear or add must
     * be followed by notifyDataSetChanged for the rows to match.
     */
    private var productList: ArrayList<Product> = arrayListOf()
    /**
     * Filter groups from the response's "filter" array, in reversed order. It is handed to
     * FilterView, and the filter button does nothing while it is empty.
     */
    private var filterList: ArrayList<Filter> = arrayListOf()
    /**
     * Maps a filter key to the values chosen under it. It is passed back into FilterView so
     * earlier choices show again, and applyFilter turns it into filterObject.
     */
    private var filterHashMap: HashMap<String, HashMap<String, FilterValue>> = hashMapOf()
    /**
     * The three fixed sort entries built in onCreate. The sort drawer marks exactly one of them as
     * selected, matched by label.
     */
    private var sortList: ArrayList<FilterValue> = arrayListOf()


    //Bindview Initialize
    private lateinit var filterObject: JsonObject
    private lateinit var sortObject: JsonObject
    private lateinit var bottomLay: View
    private lateinit var filterLay: View
    private lateinit var wishlistLay: View
    private lateinit var btnClearAll: View
    private lateinit var btnFilter: View
    private lateinit var btnSort: View
    private lateinit var btnToggleList: ImageView
    private lateinit var requestQuote: View
    private lateinit var btnRequestQuote: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var data_assert: View
    private lateinit var assertScreen: View
    var layoutAssert: View? = null
    private lateinit var action_bar_text: TextView
    private lateinit var recyclerAdapter: RecyclerAdapter<Product>
    /**
     * The root view inflated in onCreateView. Every Snackbar in this class is anchored to it.
     */
    private lateinit var v: View
    private lateinit var optionSlider: OptionSliderView
    /**
     * Set by onDestroyView. It makes the first online loadData after the view is rebuilt a no-op.
     * onCreateView also clears it, so it never outlives one re-creation.
     */
    private var fromProductDetails: Boolean = false
    /**
     * Set to "online" on each successful reply; nothing else in this class changes it.
     */
    private var netStatus: String = "online"

    /**
     * Once true, the scroll listener stops calling loadMoreItems. resetParams, resetSortParams and
     * resetFilterParams set it back to false.
     */
    var isLastPage: Boolean = false
    /**
     * Set to true before each online request and back to false in success or fail. This keeps the
     * scroll listener from firing a second request for the same page.
     */
    var isLoading: Boolean = false
    /**
     * The server's total_records for the current query. success compares it with productList.size
     * to decide whether more pages remain.
     */
    var total: Int = 0
    /**
     * The next page number to request, starting at 1. It is sent as "page" and is increased only
     * after a reply that leaves more records to fetch.
     */
    var index: Int = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        callbackManager = CallbackManager.Factory.create()

        // The arguments bundle is required, because of the !!. A missing string falls back to "",
        // and a missing isOffline reads as false.
        title = arguments!!.getString("title", "")
        isOffline = arguments!!.getBoolean("isOffline")
        from = arguments!!.getString("from", "")
        searchterm = arguments!!.getString("term", "")
        categoryid = arguments!!.getString("id", "")
        selectedCategoryid = categoryid

        // Sends one screen-view event per mode. Any other mode, such as "home", is logged as the
        // product list screen with the category id and title.
        if (from == "search") {
            Utilities.trackEvent(activity, ScreenName.SearchScreen, EventName.ScreenView, "", searchterm)
        } else if (from == "recent") {
            Utilities.trackEvent(activity, ScreenName.RecentlyViewedScreen, EventName.ScreenView, "", "")
        } else if (from == "launch") {
            Utilities.trackEvent(activity, ScreenName.NewLaunchesScreen, EventName.ScreenView, "", "")
        } else if (from == "wishlist") {
            Utilities.trackEvent(activity, ScreenName.WishListScreen, EventName.ScreenView, "", "")
        } else if (from == "deeplink") {
            selectedCategoryid = categoryid
            Utilities.trackEvent(activity, ScreenName.DeeplinkScreen, EventName.ScreenView, "", "")
        } else {
            Utilities.trackEvent(activity, ScreenName.ProductListScreen, EventName.ScreenView, categoryid, title)
        }

        // "Newly Launched" starts out selected, but sortObject starts empty. The first request
        // therefore sends no sortby until the user picks a sort.
        sortList.add(FilterView.FilterValue().setLabel("Price (Low - High)").setCode("price").setValue("asc").setSelected(false))
        sortList.add(FilterView.FilterValue().setLabel("Price (High - Low)").setCode("price").setValue("desc").setSelected(false))
        sortList.add(FilterView.FilterValue().setLabel("Newly Launched").setCode("is_new").setValue("desc").setSelected(true))

        // Sets up filterObject and sortObject before the view exists. layoutAssert is still null
        // here, so the adapter, which is not created until onCreateView, is not notified.
        resetParams()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)
        // Inflated with no parent, so the returned view gets its layout params from the fragment's
        // container.
        v = layoutInflater.inflate(R.layout.fragment_product_list, null)
        //Intialize bindViews
        //Header
        requestQuote = v.findViewById(R.id.requestQuote)
        action_bar_text = v.findViewById(R.id.action_bar_text)
        action_bar_text.text = title

        //Views
        data_assert = v.findViewById(R.id.data_assert)
        layoutAssert = v.findViewById(R.id.layout_assert)
        optionSlider = v.findViewById(R.id.optionSlider)
        bottomLay = v.findViewById(R.id.bottomLay)
        filterLay = v.findViewById(R.id.filterLay)
        wishlistLay = v.findViewById(R.id.wishlistLay)
        btnClearAll = v.findViewById(R.id.btnClearAll)
        btnRequestQuote = v.findViewById(R.id.btnRequestQuote)
        btnSort = v.findViewById(R.id.btnSort)
        btnFilter = v.findViewById(R.id.btnFilter)
        recyclerView = v.findViewById(R.id.recyclerView)
        btnToggleList = v.findViewById(R.id.btnToggleList)

        btnSort.setOnClickListener(this)
        btnFilter.setOnClickListener(this)
        requestQuote.setOnClickListener(this)
        btnClearAll.setOnClickListener(this)
        btnRequestQuote.setOnClickListener(this)
        btnToggleList.setOnClickListener(this)

        // The adapter reports which part of a row was tapped through viewType. 0 opens the product
        // detail, 1 toggles the wishlist, 2 adds to compare and 3 starts a share. Each case acts
        // only when the item is a Product.
        recyclerAdapter = RecyclerAdapter(activity, productList, "product_list", object : ItemOnClick {
            override fun OnItemClick(any: Any?, position: Int, viewType: Int) {
                when (viewType) {
                    0 -> {
                        if (any is Product) {
                            val bundle: Bundle = Bundle()
                            bundle.putString("title", any.name)
                            bundle.putBoolean("isOffline", isOffline)
                            // ProductDetailFragment receives the product name as title, the
                            // offline flag and the product id under these keys.
                            bundle.putString("productid", any.productid)
                            (activity as HomeActivity).replaceFragment(any.name, ProductDetailFragment(), bundle)
                        }
                    }
                    1 -> {
                        if (any is Product) {
                            // in_wishlist must be non-null. Its text "true", in any case, means
                            // the tap removes the product; any other value adds it.
                            if (any.in_wishlist!!.equals("true", true)) {
                                this@ProductListFragment.removeFromWishlist(any)
                            } else {
                                this@ProductListFragment.addToWishlist(any)
                            }
                        }
                    }
                    2 -> {
                        if (any is Product) {
                            this@ProductListFragment.addToCompare(any)
                        }
                    }
                    3 -> {
                        if (any is Product) {
                            this@ProductListFragment.CheckSelfPermission(any)
                        }
                    }
                }
            }
        })
        // Two spans, vertical orientation, not reversed. The list layout uses the same manager
        // with one span.
        recyclerView.setLayoutManager(GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false))
        recyclerView.addItemDecoration(Utilities.HorizontalItemDecoration(Utilities.dpTopx(activity, 5.0f)))
        recyclerView.setAdapter(recyclerAdapter)

        // loadMoreItems sets isLoading before calling loadData, so the listener sees a load in
        // progress until success or fail clears it. It always reloads selectedCategoryid.
        recyclerView.addOnScrollListener(object : PaginationScrollListener(recyclerView.layoutManager as GridLayoutManager) {
            override fun isLastPage(): Boolean {
                return this@ProductListFragment.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@ProductListFragment.isLoading
            }

            override fun loadMoreItems() {
                this@ProductListFragment.isLoading = true
                loadData(selectedCategoryid, "", "")
            }
        })
        //Designing Option bar
        designOptionbar()

        // Offline hides the bottom bar, filter and wishlist controls. Search, recent, launch,
        // deeplink and notification hide the bottom bar and slider. The wishlist shows its own bar
        // and hides the filter bar. Every other mode shows the bottom bar, slider and filter bar.
        if (isOffline) {
            bottomLay.visibility = View.GONE
            filterLay.visibility = View.GONE
            wishlistLay.visibility = View.GONE
        } else if (from == "search" || from == "recent" || from == "launch" || from == "deeplink" || from == "notification" || categoryid.isNotEmpty() && categoryid == Constants.TILE_LAYING_TOOLKIT_ID) {
            bottomLay.visibility = View.GONE
            optionSlider.visibility = View.GONE
        } else if (from == "wishlist") {
            bottomLay.visibility = View.VISIBLE
            optionSlider.visibility = View.GONE
            filterLay.visibility = View.GONE
            wishlistLay.visibility = View.VISIBLE
        } else {
            bottomLay.visibility = View.VISIBLE
            optionSlider.visibility = View.VISIBLE
            filterLay.visibility = View.VISIBLE
            wishlistLay.visibility = View.GONE
        }

        // Search, recent and wishlist pass an empty id because their requests do not use one. A
        // mode not listed here, such as "notification", starts no load when the view is built.
        if (!isOffline) {
            if (from == "search") {
                loadData("", "", "")
            } else if (from == "recent") {
                loadData("", "", "")
            } else if (from == "launch") {
                loadData(categoryid, "", "")
            } else if (from == "deeplink") {
                loadData(categoryid, "", "")
            } else if (from == "deeplink_cat") {
                loadData(categoryid, "", "")
            } else if (from == "wishlist") {
                loadData("", "", "")
            } else if (from == "home") {
                loadData(categoryid, "", "")
            }
        } else {
            // After returning from another screen, the offline rows already in productList are
            // kept. Otherwise the SQLite subcategories fill the option bar and the products for
            // categoryid are read.
            if (!fromProductDetails) {
                var categoryList = SQLiteHandler.getHandler(activity).getCategories(categoryid)
                this.loadOptionBar(categoryList)
                loadData(categoryid, "", "")
            }
        }
        // The flag covers only this re-creation of the view, even where it starts no load.
        fromProductDetails = false
        return v
    }

    /**
     * Set when the view goes for another screen (a detail, search, the wishlist) with rows loaded,
     * so the next online load on return is skipped and those rows are kept instead of getting
     * page index again. The wishlist is read again, as a detail may have changed it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        fromProductDetails = from != "wishlist" && productList.isNotEmpty()
    }

    /**
     * Tapping the action calls requestCallback.result with null. The bar stays for
     * Snackbar.LENGTH_LONG unless the action is tapped first.
     */
    private fun ShowMessageAction(msg: String, actioncaption: String, requestCallback: RequestCallback) {
        Snackbar.make(v, msg, Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.WHITE)
                .setAction(actioncaption, View.OnClickListener { requestCallback.result(null) })
                .show()
    }

    /**
     * Appends one upper-cased item per category and marks the one whose id equals
     * selectedCategoryid. For example, with selectedCategoryid "12" and categories 12 and 15, only
     * 12 is selected. Both ids must parse as integers.
     */
    fun loadOptionBar(categoryList: List<Category>) {
        if (categoryList.isNotEmpty()) {
            for (parentcat in categoryList) {
                if (Integer.parseInt(selectedCategoryid) == Integer.parseInt(parentcat.id)) {
                    optionItems.add(OptionItem().setId(Integer.parseInt(parentcat.id)).setName(parentcat.name!!.toUpperCase()).setImgResource(R.drawable.selected_red_strip).setSelected(true))
                } else {
                    optionItems.add(OptionItem().setId(Integer.parseInt(parentcat.id)).setName(parentcat.name!!.toUpperCase()).setImgResource(R.drawable.selected_red_strip).setSelected(false))
                }
            }
            optionSlider.visibility = View.VISIBLE
            optionSlider.notifyDataSetChanged()
        } else {
            optionSlider.visibility = View.GONE
            resetParams()
            selectedCategoryid = categoryid
            if (isOffline) {
                loadData(categoryid, "", "")
            }
        }
    }

    fun designOptionbar() {
        optionSlider.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.subcategory_bar_bg))
        optionSlider.setIndicatorColor(Color.RED, Color.WHITE)
        // Picking a subcategory logs it, resets filters, sort and paging, and loads page 1 for
        // that id. It then moves the selection mark to the item whose id matches.
        optionSlider.initialize(optionItems, object : OnItemClick {
            override fun OnItemClick(any: Any?, position: Int) {
                if (any is OptionItem) {
                    Utilities.trackEvent(activity, ScreenName.ProductListScreen, EventName.ScreenView, any.id.toString(), any.name)
                    resetParams()
                    selectedCategoryid = any.id.toString()
                    loadData(selectedCategoryid, "", "")
                    for (obj in optionItems) {
                        obj.setSelected(obj.id == any.id)
                    }
                }
            }
        }, 2, R.layout.view_option_slider_cat_item, true, false)
        // Hidden while there are no items. loadOptionBar shows the slider again once categories
        // arrive.
        if (optionItems.isEmpty()) {
            optionSlider.visibility = View.GONE
        }
    }

    private fun addToCompare(itemData: Product) {
        // Needs a signed-in Constants.user. Otherwise a Snackbar offers a sign-in action that
        // opens RegisterActivity, and no request is sent.
        if (Constants.user != null) {
            var params: HashMap<String, String> = hashMapOf()
            params.put("product_id", itemData.productid)
            ApiUtils().callService(activity, APIServices.ServiceType.ADD_TO_COMPARE, params, object : ServiceCallback {
                override fun success(url: String, result: Any, msg: String) {
                    ShowMessage(getString(R.string.add_to_compare_success))
                    // Only refreshes the rows. The product object itself is not changed on
                    // success.
                    recyclerAdapter.notifyDataSetChanged()
                }

                override fun fail(url: String, msg: String) {
                    ShowMessage(msg)
                }

                override fun cancel() {

                }

            })
        } else {
            val msg = getString(R.string.not_login_compare)
            val actionmsg = getString(R.string.sign_in)
            ShowMessageAction(msg, actionmsg, object : RequestCallback {
                override fun result(any: Any?) {
                    startActivity(Intent(activity, RegisterActivity::class.java))
                }

            })
        }

    }

    private fun addToWishlist(itemData: Product) {
        if (Constants.user != null) {
            var params: HashMap<String, String> = hashMapOf()
            params.put("product_id", itemData.productid)
            ApiUtils().callService(activity, APIServices.ServiceType.ADD_TO_WISHLIST, params, object : ServiceCallback {
                override fun success(url: String, result: Any, msg: String) {
                    ShowMessage(getString(R.string.wishlist_success))
                    // The local flag is flipped so that the next tap on the same row removes the
                    // product instead of adding it again.
                    itemData.setIn_wishlist("true")
                    recyclerAdapter.notifyDataSetChanged()

                }

                override fun fail(url: String, msg: String) {
                    ShowMessage(msg)
                }

                override fun cancel() {

                }

            })
        } else {
            val msg = getString(R.string.not_login)
            val actionmsg = getString(R.string.sign_in)
            ShowMessageAction(msg, actionmsg, object : RequestCallback {
                override fun result(any: Any?) {
                    startActivity(Intent(activity, RegisterActivity::class.java))
                }

            })
        }

    }

    private fun removeFromWishlist(itemData: Product) {
        // Without a signed-in user, only a message is shown. Unlike add, it offers no sign-in
        // action.
        if (Constants.user != null) {
            var params: HashMap<String, String> = hashMapOf()
            params.put("product_id", itemData.productid)
            ApiUtils().callService(activity, APIServices.ServiceType.REMOVE_FROM_WISHLIST, params, object : ServiceCallback {
                override fun success(url: String, result: Any, msg: String) {
                    ShowMessage(getString(R.string.remove_wishlist))
                    // On the wishlist screen, the removed product leaves the list. Elsewhere the
                    // row stays, with its flag set to "false".
                    if (from.equals("wishlist", true)) {
                        productList.remove(itemData)
                    } else {
                        itemData.setIn_wishlist("false")
                    }
                    recyclerAdapter.notifyDataSetChanged()
                }

                override fun fail(url: String, msg: String) {
                    ShowMessage(msg)
                }

                override fun cancel() {

                }

            })
        } else {
            ShowMessage(getString(R.string.not_login))
        }

    }

    private fun CheckSelfPermission(itemData: Product) {
        // If storage write access is already granted, the share starts at once. Otherwise the
        // permission is requested with code 102 and the product is not shared in this call.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102)
        } else {
            shareProduct(itemData)
        }

    }

    // Picasso holds its targets weakly, so the pending share target is kept here.
    private var shareTarget: Target? = null

    /**
     * Share runs only after the product image is loaded and saved; the saved file is shared. If
     * loading fails, "Unable to Share" is shown.
     */
    private fun shareProduct(itemData: Product) {

        Utilities.trackEvent(activity, ScreenName.ProductListScreen, EventName.Share, itemData.productid, itemData.name)
        val picasso = PicassoCache.getPicassoInstance(context)
        picasso.load(itemData.productimage)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(ProductListShareTarget(this, itemData).also { shareTarget = it })

    }

    /**
     * The share text has three lines: the name, "SKU : " plus the SKU, and "Product URL : " plus
     * the product URL. The sharing runs through runOnUiThread so that a caller on any thread can
     * use it. An attached activity is required.
     */
    fun Share(filePath: String, itemData: Product) {
        val sb = StringBuilder()
        sb.append(itemData.name).append("\n").append("SKU : ")
        sb.append(itemData.productsku).append("\n").append("Product URL : ")
        sb.append(itemData.product_url)
        activity!!.runOnUiThread({
            ShareProduct(activity, itemData.name, filePath, sb.toString(), itemData.refrenceurl)
                    .setImage(itemData.productimage)
                    .setFragment(this@ProductListFragment).share()
        })
    }


    /**
     * Offline, the list is replaced with the SQLite products for categoryid. isLastPage is set to
     * true because the whole category arrives at once, so scrolling never pages.
     */
    private fun loadData(categoryid: String, filter: String, sort: String) {
        if (isOffline) {
            productList.clear()
            productList.addAll(SQLiteHandler.getHandler(activity).getProducts(categoryid))

            if (recyclerAdapter != null) {
                action_bar_text.text = title
                data_assert.visibility = View.GONE
                recyclerAdapter.notifyDataSetChanged()
            }
            // layoutAssert is non-null only after onCreateView, so this guards against showing the
            // empty message before the view exists.
            if (productList.isEmpty() && layoutAssert != null) {
                Utilities.showErrorLayout(data_assert, "No Data found", false, object : RequestCallback {
                    override fun result(any: Any?) {
                    }
                })
            }
            isLastPage = true
        } else {
            // Returning from another screen (see onDestroyView) makes the next online load a no-op
            // and clears the flag. The list already on screen is kept instead of being fetched
            // again, and isLoading is left unchanged.
            if (fromProductDetails) {
                fromProductDetails = false
            } else {
                isLoading = true
                if (from == "search") {
                    // Search and launch clear the list only on page 1, and recent never clears
                    // here, so it depends on resetParams for a fresh start.
                    if (index == 1) {
                        productList.clear()
                    }
                    val params: HashMap<String, String> = hashMapOf()
                    params.put("search", searchterm)
                    params.put("page", index.toString())
                    // The fragment itself is the callback, so the reply lands in success, fail or
                    // cancel below, where index and isLoading are updated.
                    ApiUtils().callService(activity, APIServices.ServiceType.SEARCH_PRODUCT_LIST, params, this@ProductListFragment)
                } else if (from == "recent") {
                    // This branch never clears the list. A fresh start depends on resetParams
                    // having emptied productList beforehand.
                    val params: HashMap<String, String> = hashMapOf()
                    params.put("page", index.toString())
                    ApiUtils().callService(activity, APIServices.ServiceType.RECENT_PRODUCT_LIST, params, this@ProductListFragment)
                } else if (from == "launch") {
                    if (index == 1) {
                        productList.clear()
                    }
                    val params: HashMap<String, String> = hashMapOf()
                    params.put("page", index.toString())
                    ApiUtils().callService(activity, APIServices.ServiceType.LAUNCH_PRODUCT_LIST, params, this@ProductListFragment)
                } else if (from == "wishlist") {
                    // The wishlist is cleared and fetched on every call, and sends no page
                    // parameter.
                    productList.clear()
                    val params: HashMap<String, String> = hashMapOf()
                    ApiUtils().callService(activity, APIServices.ServiceType.GET_WISHLIST, params, this@ProductListFragment)
                } else if (from == "deeplink" || from == "deeplink_cat") {
                    selectedCategoryid = categoryid
                    val params: HashMap<String, String> = hashMapOf()
                    // The id is sent as deeplink_id, not category_id. The reply is handled by the
                    // deeplink or deeplink_cat path in success.
                    params.put("deeplink_id", categoryid)
                    ApiUtils().callService(activity, APIServices.ServiceType.GET_DEEPLINK, params, this)
                } else {
                    selectedCategoryid = categoryid
                    // The value type is Any because filter and sortby carry JsonObjects, sent
                    // through callServiceObject. For example, after picking "Price (Low - High)",
                    // sortby is {"price":"asc"}; with nothing chosen, it is "".
                    val params: HashMap<String, Any> = hashMapOf()
                    params.put("page", index.toString())
                    params.put("category_id", categoryid)
                    params.put("filter", if (filterObject.size() > 0) filterObject else "")
                    params.put("sortby", if (sortObject.size() > 0) sortObject else "")

                    ApiUtils().callServiceObject(activity, APIServices.ServiceType.PRODUCT_LIST, params, this)
                }

            }
        }
    }

    /**
     * Offline reads subcategories from SQLite. Online asks SUB_CATEGORIES and, when the reply is a
     * JSONArray, replaces categoryList before building the option bar. Failure and cancel leave
     * everything as it is.
     */
    fun loadSubcategories() {
        if (isOffline) {
            var categoryList = SQLiteHandler.getHandler(activity).getCategories(categoryid)
            this.loadOptionBar(categoryList)
        } else {
            val params: HashMap<String, String> = hashMapOf()
            params.put("category_id", categoryid)
            ApiUtils().callService(activity, APIServices.ServiceType.SUB_CATEGORIES, params, object : ServiceCallback {
                override fun success(url: String, result: Any, msg: String) {
                    if (result is JSONArray) {
                        categoryList.clear()
                        for (i in 0 until result.length()) {
                            categoryList.add(Category.build(result.getJSONObject(i)))
                        }
                        loadOptionBar(categoryList)
                    }
                }

                override fun fail(url: String, msg: String) {
                }

                override fun cancel() {
                }
            })
        }
    }

    override fun success(url: String, result: Any, msg: String) {
        netStatus = "online"
        // A deep link returns its products, filters and title in one reply. So the list is
        // replaced, not appended, and isLastPage is set to true. The mode then becomes
        // "notification", so retries, sorting and filtering go through the PRODUCT_LIST branch.
        if (from == "deeplink") {
            if (result is JSONObject) {

                val title = result.getString("title")
                productList.clear()
                val product_array = result.getJSONArray("products")

                val size = product_array.length()

                for (i in 0 until size) {

                    val product = Product.buildProductMini(product_array.getJSONObject(i), context)
                    productList.add(product)
                }
                // FILTER BINDING
                val filterObj = result.opt("filter")
                if (filterObj != null && filterObj is JSONArray) {
                    filterList.clear()
                    var length = filterObj.length()
                    for (i in 0 until length) {
                        filterList.add(FilterView.Filter.build(filterObj.getJSONObject(i)))
                    }
                }

                // Reversing puts the filter groups into the order FilterView shows them.
                Collections.reverse(filterList)

                if (recyclerAdapter != null) {
                    action_bar_text.text = title
                    data_assert.visibility = View.GONE
                    recyclerAdapter.notifyDataSetChanged()
                }
            }
            if (productList.isEmpty() && layoutAssert != null) {
                // The empty message offers a retry that calls loadData again with
                // selectedCategoryid.
                Utilities.showErrorLayout(data_assert, "No Data found", object : RequestCallback {
                    override fun result(any: Any?) {
                        loadData(selectedCategoryid, "", "")
                    }
                })
            }
            isLastPage = true
            from = "notification"

        } else if (from == "deeplink_cat") {
            // A category deep link only names a category. The mode and categoryid are changed
            // before calling loadData, so that call takes the PRODUCT_LIST branch for the returned
            // id.
            if (result is JSONObject) {

                var title = result.getString("title")
                if (title.length != 0) {
                    action_bar_text.text = title
                }
                var category_obj = result.getJSONObject("category")
                from = "notification"
                categoryid = category_obj.getString("id")
                loadData(categoryid, "", "")

                if (recyclerAdapter != null) {
                    action_bar_text.text = title
                }
            }
        } else {
            if (result is JSONObject) {

                var title = result.optString("title", "")
                if (title.length != 0) {
                    action_bar_text.text = result.optString("title", "")
                }

                // total_records is parsed as a float and then truncated, so "12" and "12.0" both
                // give 12. A missing value gives 0.
                total = result.optString("total_records", "0").toFloat().toInt()

                if (from == "search") {
                    // Uses the fragment's title argument, not the local title from the reply, for
                    // example "Search for 'x' - 12 found".
                    action_bar_text.text = "Search for '" + this.title + "' - " + total + " found"
                }

                var product_array = result.getJSONArray("products")
                val length = product_array.length()
                // Rows are appended, so pages accumulate. Clearing for page 1 happens in loadData
                // or in the reset methods.
                for (i in 0 until length) {

                    val product = Product.buildProductMini(product_array.getJSONObject(i), context)
                    productList.add(product)
                }
                // FILTER BINDING
                val filterObj = result.opt("filter")

                if (filterObj != null && filterObj is JSONArray) {
                    filterList.clear()

                    var length = filterObj.length()
                    for (i in 0 until length) {
                        filterList.add(FilterView.Filter.build(filterObj.getJSONObject(i)))
                    }
                    Collections.reverse(filterList)
                }

                if (recyclerAdapter != null) {
                    data_assert.visibility = View.GONE
                    recyclerAdapter.notifyDataSetChanged()
                }

                // The category bar is built from the reply only once, while optionItems is still
                // empty. Each entry of "category" must be a JSONObject.
                if (optionItems.isEmpty()) {
                    val catobj = result.opt("category")
                    if (catobj != null && catobj is JSONArray) {
                        categoryList.clear()

                        if (catobj.length() > 0) {
                            val length = catobj.length()
                            for (i in 0 until length) {
                                categoryList.add(Category.build(catobj.get(i) as JSONObject))
                            }
                            loadOptionBar(categoryList)
                        }
                    }

                }
            }
            // Runs after every non-deeplink reply. An empty list gets the "No Data found" layout
            // with a retry.
            if (productList.isEmpty()) {
                if (data_assert != null) {
                    Utilities.showErrorLayout(data_assert, "No Data found", object : RequestCallback {
                        override fun result(any: Any?) {
                            loadData(selectedCategoryid, "", "")
                        }
                    })
                }
            }
            // For example, with total 45 and 20 rows after page 1, index moves to 2. Once the list
            // holds 45 or more rows, isLastPage stops further requests. A total of 0 ends paging
            // at once.
            if (total <= productList.size) {
                isLastPage = true
            } else {
                index++
            }
        }
        // Cleared after every success path, so the scroll listener may ask for the next page.
        isLoading = false
    }


    override fun fail(url: String, msg: String) {
        // Rows already shown are kept on failure. Only an empty list gets the error layout, whose
        // retry reloads selectedCategoryid.
        if (productList.size <= 0) {
            if (layoutAssert != null) {
                Utilities.showErrorLayout(layoutAssert!!, msg, object : RequestCallback {
                    override fun result(any: Any?) {
                        this@ProductListFragment.loadData(this@ProductListFragment.selectedCategoryid, "", "")
                    }
                })
            }
        }
        isLoading = false
    }

    /**
     * Builds the slider for offline use. When products are empty, the first item is preselected. A
     * tap replaces the rows with that category's SQLite products and scrolls back to the top,
     * without any network request.
     */
    private fun loadOfflineOptionBar() {
        optionSlider.visibility = View.VISIBLE
        optionSlider.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.subcategory_bar_bg))
        optionSlider.setIndicatorColor(Color.RED, Color.WHITE)
        if (optionItems.size > 0 && productList.isEmpty()) {
            index = 1
            productList.clear()
            selectedCategoryid = optionItems[0].id.toString()
            optionItems[0].setSelected(true)
        }
        optionSlider.initialize(optionItems, object : OnItemClick {
            override fun OnItemClick(any: Any?, position: Int) {
                if (any is OptionItem) {
                    resetParams()
                    selectedCategoryid = any.id.toString()
                    productList.clear()
                    productList.addAll(SQLiteHandler.getHandler(activity).getProducts(selectedCategoryid))
                    recyclerAdapter.notifyDataSetChanged()
                    if (!productList.isEmpty()) {
                        recyclerView.layoutManager!!.scrollToPosition(0)
                    }
                    for (obj in optionItems) {
                        obj.setSelected(obj.id == any.id)
                    }
                }
            }
        }, 2, R.layout.view_option_slider_cat_item, true, false)

        if (optionItems.isEmpty()) {
            optionSlider.visibility = View.GONE
        }
    }

    override fun cancel() {
        // A cancelled request with nothing on screen leaves this screen. With rows shown, nothing
        // happens.
        if (productList.size <= 0) {
            activity!!.onBackPressed()
        }
    }

    /**
     * Clears the rows, sort and paging but keeps filterHashMap and filterObject, so a new sort
     * keeps the current filters.
     */
    private fun resetSortParams() {
        productList.clear()
        sortObject = JsonObject()
        index = 1
        total = 0
        isLastPage = false
        recyclerAdapter.notifyDataSetChanged()
    }

    /**
     * Clears rows, filters, sort and paging. The adapter is notified only once layoutAssert shows
     * the view was built, because onCreate calls this before the adapter exists.
     */
    private fun resetParams() {
        productList.clear()
        filterHashMap.clear()
        filterObject = JsonObject()
        sortObject = JsonObject()
        index = 1
        total = 0
        isLastPage = false
        if (layoutAssert != null) {
            recyclerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Clears the rows, filters and paging but keeps sortObject, so a new filter keeps the current
     * sort.
     */
    private fun resetFilterParams() {
        productList.clear()
        filterHashMap.clear()
        filterObject = JsonObject()
        index = 1
        total = 0
        isLastPage = false
        if (layoutAssert != null) {
            recyclerAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            // The drawer returns the chosen FilterValue. Matching its label without regard to case
            // marks exactly that entry selected and clears the others before applySort runs.
            R.id.btnSort -> {
                (activity as HomeActivity).openSortDrawer(sortList, object : RequestCallback {
                    override fun result(obj: Any?) {
                        if (obj != null && obj is FilterValue) {
                            for (filtervalue in sortList) {
                                filtervalue.setSelected(filtervalue.label.equals(obj.label, true))
                            }
                            applySort()
                        }
                    }

                })
            }


            // Every toggle installs a new GridLayoutManager, so the listener bound to the old one
            // is dropped and a new PaginationScrollListener bound to the new manager is added. The
            // icon shows the layout the button will switch to.
            R.id.btnToggleList -> {
                if (layoutType == "grid") {
                    layoutType = "list"
                    recyclerAdapter.setListType("list")
                    recyclerView.setLayoutManager(GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false))
                    recyclerView.clearOnScrollListeners()
                    recyclerView.addOnScrollListener(object : PaginationScrollListener(recyclerView.layoutManager as GridLayoutManager) {
                        override fun isLastPage(): Boolean {
                            return this@ProductListFragment.isLastPage
                        }

                        override fun isLoading(): Boolean {
                            return this@ProductListFragment.isLoading
                        }

                        override fun loadMoreItems() {
                            this@ProductListFragment.isLoading = true
                            loadData(selectedCategoryid, "", "")
                        }
                    })
                    btnToggleList.setImageResource(R.drawable.grid_view_icon)
                } else {
                    recyclerAdapter.setListType("grid")
                    layoutType = "grid"
                    recyclerView.setLayoutManager(GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false))
                    recyclerView.clearOnScrollListeners()
                    recyclerView.addOnScrollListener(object : PaginationScrollListener(recyclerView.layoutManager as GridLayoutManager) {
                        override fun isLastPage(): Boolean {
                            return this@ProductListFragment.isLastPage
                        }

                        override fun isLoading(): Boolean {
                            return this@ProductListFragment.isLoading
                        }

                        override fun loadMoreItems() {
                            this@ProductListFragment.isLoading = true
                            loadData(selectedCategoryid, "", "")
                        }
                    })
                    btnToggleList.setImageResource(R.drawable.list_view_icon)
                }
                // Rebinds every row so the adapter redraws them with the new list type.
                recyclerAdapter.notifyDataSetChanged()

            }
            R.id.requestQuote -> {
                // The reply's text is shown as-is in a dialog. Failures appear as a Snackbar.
                ApiUtils().callService(activity, APIServices.ServiceType.REQUEST_QUOTE, hashMapOf(), object : ServiceCallback {
                    override fun success(url: String, result: Any, msg: String) {
                        ShowMessageDialog(getString(R.string.request_quote), result.toString())
                    }

                    override fun fail(url: String, msg: String) {
                        this@ProductListFragment.ShowMessage(msg)
                    }

                    override fun cancel() {}

                })
            }
            R.id.btnFilter -> {
                // Does nothing until a reply has filled filterList. The drawer is closed whatever
                // FilterView returns, and only a HashMap result is applied.
                if (!filterList.isEmpty()) {
                    val filterView = FilterView(activity!!)
                    filterView.initialize(filterList, filterHashMap, Utilities.dpTopx(activity, 260.0f), object : RequestCallback {
                        override fun result(any: Any?) {
                            if (any != null) {
                                if (any is HashMap<*, *>) {
                                    applyFilter(any)
                                }
                            }
                            (activity as HomeActivity).closeFilterDrawer()
                        }
                    })
                    (activity as HomeActivity).productListDrawerView!!.findViewById<FrameLayout>(R.id.listDrawerContainer).removeAllViews()
                    (activity as HomeActivity).productListDrawerView!!.findViewById<FrameLayout>(R.id.listDrawerContainer).addView(filterView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    (activity as HomeActivity).openFilterDrawer()
                }
            }

            R.id.btnClearAll -> {
                // Clearing asks for confirmation first. An empty list only shows a message and
                // sends no request.
                if (!productList.isEmpty()) {
                    AlertDialog.Builder(activity)
                            .setTitle("Warning")
                            .setMessage(getString(R.string.clear_wishlist))
                            .setPositiveButton(getString(R.string.yes), object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    this@ProductListFragment.clearWishlist()
                                }
                            })
                            .setNegativeButton(getString(R.string.no), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                            .show()
                } else {
                    ShowMessage("Wishlist is Empty")
                }

            }

            R.id.btnRequestQuote -> {
                ApiUtils().callService(activity, APIServices.ServiceType.REQUEST_QUOTE, hashMapOf(), object : ServiceCallback {
                    override fun success(url: String, result: Any, msg: String) {
                        ShowMessageDialog(getString(R.string.request_quote), result.toString())
                    }

                    override fun fail(url: String, msg: String) {
                        this@ProductListFragment.ShowMessage(msg)
                    }

                    override fun cancel() {}

                })
            }

        }
    }

    /**
     * The local list is emptied only after the server confirms the clear.
     */
    private fun clearWishlist() {
        Utilities.trackEvent(activity, ScreenName.WishListScreen, EventName.ClearWishlist, "", "")
        ApiUtils().callService(activity, APIServices.ServiceType.CLEAR_WISHLIST, hashMapOf(), object : ServiceCallback {
            override fun success(url: String, result: Any, msg: String) {
                productList.clear()
                recyclerAdapter.notifyDataSetChanged()
                ShowMessage(getString(R.string.wishlist_cleared))
            }

            override fun fail(url: String, msg: String) {
                this@ProductListFragment.ShowMessage(msg)
            }

            override fun cancel() {}

        })
    }

    private fun applySort() {

        // Resetting first empties the rows and sets index to 1, so the sorted reply starts a new
        // page 1 under the existing filters.
        resetSortParams()
        var jsonObject = JsonObject()
        try {
            for (item in sortList) {
                if (item.isSelected) {
                    // An entry with an empty code toggles between grid and list instead of adding
                    // a sort key. The three entries built in onCreate all have a code.
                    if (item.code.isEmpty()) {
                        if (layoutType == "grid") {
                            layoutType = "list"
                            recyclerAdapter.setListType("list")
                            recyclerView.setLayoutManager(GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false))
                        } else {
                            recyclerAdapter.setListType("grid")
                            layoutType = "grid"
                            recyclerView.setLayoutManager(GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false))
                        }
                        recyclerAdapter.notifyDataSetChanged()
                    } else {

                        jsonObject.addProperty(item.code, item.value)
                    }
                }
            }
        } catch (e: Exception) {
            System.out.print(e.message)
        }
        sortObject = jsonObject
        loadData(selectedCategoryid, "", "")
    }

    private fun applyFilter(obj: HashMap<*, *>) {
        resetFilterParams()
        // The cast is unchecked. The drawer's map becomes the stored selection, so FilterView
        // shows it again next time.
        filterHashMap = obj as HashMap<String, HashMap<String, FilterValue>>
        var jsonObject = JsonObject()
        try {
            for (outMap in obj.entries) {
                if (outMap.value is HashMap<*, *>) {

                    var temp: StringBuilder = StringBuilder()
                    // The values under one key are joined with commas, in the map's iteration
                    // order. For example, {"color": {red, blue}} gives "color":"red,blue". A key
                    // with no FilterValue entries is sent with an empty string.
                    for (inMap in (outMap.value as HashMap<*, *>).entries) {
                        if (inMap.value is FilterValue) {
                            if (temp.toString().length > 0) {
                                temp.append(",")
                            }
                            temp.append((inMap.value as FilterValue).value)
                        }

                    }
                    jsonObject.addProperty(outMap.key as String, temp.toString())
                }

            }
        } catch (e: Exception) {
            System.out.print(e.message)
        }

        filterObject = jsonObject
        loadData(selectedCategoryid, "", "")
    }

    private fun ShowNotify(msg: String) {
        // Short-lived Snackbar, unlike ShowMessage, which uses LENGTH_LONG.
        Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show()
    }

    fun ShowMessage(msg: String) {
        Snackbar.make(v, msg, Snackbar.LENGTH_LONG).show()
    }

    private fun ShowMessageDialog(title: String, msg: String) {

        AlertDialog.Builder(activity)
                .setMessage(msg)
                .setTitle(title)
                .setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to callbackManager, which is non-null once onCreate has run.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 299 is examined; any other code gets only the base handling.
        when (requestCode) {
            299 -> {
                for (grantResult in grantResults) {
                    if (grantResult.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResult == PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 299)
                        return
                    }
                }
            }
        }
    }

}
