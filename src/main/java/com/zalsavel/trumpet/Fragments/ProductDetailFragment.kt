/*
 * Shows one product's detail page inside HomeActivity, which every activity cast here requires.
 * onCreate reads the arguments, and onCreateView binds the views and starts a load. That load is a
 * deeplink lookup, a read from the local SQLite store when offline, or a product-detail web
 * request. Each successful load sets product and calls designLay, which rebuilds every section of
 * the page from it. Picking a variant changes productid and the selected options, then calls
 * loadData again, so the same build runs for the new variant. The button handlers read product!!
 * and so need a load to have finished first.
 */
package com.zalsavel.trumpet.Fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.zalsavel.trumpet.Analytics.EventName
import com.zalsavel.trumpet.Analytics.ScreenName
import com.zalsavel.trumpet.AppComponents.FullScreenActivity
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.AppComponents.RegisterActivity
import com.zalsavel.trumpet.Pojo.Product
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Constants
import com.zalsavel.trumpet.Utilities.PicassoCache
import com.zalsavel.trumpet.Utilities.ShareProduct
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.CustomButton
import com.zalsavel.trumpet.Views.CustomSemiBoldTextView
import com.zalsavel.trumpet.Views.CustomTextView
import com.zalsavel.trumpet.Views.PincodeUpdateView
import com.zalsavel.trumpet.Views.ProductImageSliderView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.adapters.ItemOnClick
import com.zalsavel.trumpet.adapters.RecyclerAdapter
import com.zalsavel.trumpet.db.SQLiteHandler
import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.Transformers.BaseTransformer
import com.daimajia.slider.library.Transformers.DefaultTransformer
import com.daimajia.slider.library.Tricks.ViewPagerEx
import com.facebook.CallbackManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.squareup.picasso.Target

import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Random

import org.json.JSONObject

/**
 * Serves as its own ServiceCallback for the main product and deeplink loads and as the click
 * listener for the action buttons; price, compare and wishlist requests use anonymous callbacks
 * instead.
 */
class ProductDetailFragment : Fragment(), ServiceCallback, View.OnClickListener {

    /**
     * Null until the first load returns. loadData reads the options currently selected on it
     * before replacing it, so a selection made in the variant grid is carried into the next
     * request.
     */
    private var product: Product? = null
    private lateinit var title: String
    private lateinit var deeplinkId: String
    /**
     * Comes from the "isOffline" argument. It chooses the SQLite path in loadData, hides the video
     * and PDF buttons in designLay, and is passed on to detail screens opened from the product
     * rows.
     */
    private var isOffline = false
    /**
     * The "from" argument; the value "deeplink" switches both the first load and the parsing in
     * success to the deeplink request.
     */
    private lateinit var from: String
    /**
     * Starts as the "productid" argument and is replaced when a variant is picked, so later loads,
     * the pincode price check and compare requests use the chosen variant's id.
     */
    private lateinit var productid: String
    private lateinit var bannerSlider: SliderLayout
    private lateinit var productname: CustomSemiBoldTextView
    private lateinit var productsku: CustomTextView
    private lateinit var productprice: CustomSemiBoldTextView
    private lateinit var product_desp: CustomTextView
    private lateinit var btnAddtowishlist: CustomButton
    private lateinit var btnShare: ImageButton
    private lateinit var btnCompare: ImageButton
    private lateinit var btnOptions: ImageButton
    /**
     * Created in Share and fed every activity result whose request code is not 305.
     */
    private var callbackManager: CallbackManager? = null
    private lateinit var descHolder: LinearLayout
    private lateinit var buyNowBtn: CustomButton
    private lateinit var videoBtn: ImageButton
    /**
     * Nullable, unlike the other views. Its being non-null is taken as the sign that the view
     * exists before designLay or an error layout is shown, and it is hidden before each online
     * request.
     */
    private var layout_assert: View? = null
    private lateinit var desplay: LinearLayout
    private lateinit var variantLay: LinearLayout
    private lateinit var properties: LinearLayout
    private lateinit var action_bar_text: TextView
    private lateinit var location: CustomTextView
    private lateinit var scrollview: ScrollView
    private lateinit var recentlyViewed: View
    private lateinit var relatedProducts: View
    private lateinit var bannerPlaceholder: ImageView
    private lateinit var pricelay: LinearLayout
    private lateinit var checkPricelay: RelativeLayout

    /**
     * Reads the arguments before onCreateView needs them; arguments!! throws when the fragment was
     * created without a Bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = arguments!!.getString("title", "")
        productid = arguments!!.getString("productid", "")
        isOffline = arguments!!.getBoolean("isOffline")
        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)
        // Logs a screen view with the product id and title as they came in the arguments, before
        // any data is loaded.
        Utilities.trackEvent(activity, ScreenName.ProductDetailScreen, EventName.ScreenView, productid, title)

        from = arguments!!.getString("from", "")
        // Sets a shared flag in Constants each time a detail screen is created; nothing in this
        // class reads it.
        Constants.productDetails = true
    }


    /**
     * Runs again each time the view is recreated, so every recreation rebinds all views and starts
     * a fresh load; the action bar is set again here for the same reason.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)
        // Inflated with no parent, so the layout parameters on the XML root are not applied. The
        // result is kept in v for the snackbars and the load callbacks.
        v = layoutInflater.inflate(R.layout.fragment_product_detail, null)
        layout_assert = v?.findViewById<View>(R.id.layout_assert)
        action_bar_text = v!!.findViewById(R.id.action_bar_text)
        action_bar_text.text = title
        bannerSlider = v!!.findViewById(R.id.bannerSlider)
        properties = v!!.findViewById(R.id.properties)
        productname = v!!.findViewById(R.id.productname)
        productsku = v!!.findViewById(R.id.productsku)
        productprice = v!!.findViewById(R.id.productprice)
        product_desp = v!!.findViewById(R.id.product_desp)
        btnAddtowishlist = v!!.findViewById(R.id.btnAddtowishlist)
        btnShare = v!!.findViewById(R.id.btnShare)
        btnCompare = v!!.findViewById(R.id.btnCompare)
        btnOptions = v!!.findViewById(R.id.btnOptions)
        videoBtn = v!!.findViewById(R.id.videoBtn)
        desplay = v!!.findViewById(R.id.desplay)
        variantLay = v!!.findViewById(R.id.variantLay)
        descHolder = v!!.findViewById(R.id.descHolder)
        buyNowBtn = v!!.findViewById(R.id.buyNowBtn)
        bannerPlaceholder = v!!.findViewById(R.id.bannerPlaceholder)
        pricelay = v!!.findViewById(R.id.pricelay)
        checkPricelay = v!!.findViewById(R.id.checkPricelay)
        location = v!!.findViewById(R.id.location)
        scrollview = v!!.findViewById(R.id.scrollview)
        recentlyViewed = v!!.findViewById(R.id.recentlyViewed)
        relatedProducts = v!!.findViewById(R.id.relatedProducts)


        // All these buttons share onClick, which switches on the view id.
        btnAddtowishlist.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        btnCompare.setOnClickListener(this)
        btnOptions.setOnClickListener(this)
        productprice.setOnClickListener(this)
        buyNowBtn.setOnClickListener(this)
        videoBtn.setOnClickListener(this)
        // This button is only looked up to attach the listener; it has no field.
        v!!.findViewById<ImageButton>(R.id.btnChangePincode).setOnClickListener(this)
        // Any value of from other than "deeplink" loads by productid through loadData.
        if (from.equals("deeplink")) {
            // deeplinkId is set only on the deeplink path; other paths never read it.
            deeplinkId = arguments!!.getString("id", "")
            loadDeeplinkData()
        } else {
            loadData()
        }

        return v
    }

    /**
     * Fetches the product for the current productid, sending along whichever attribute options are
     * selected on the product now on screen. On the first call product is null, so no selection is
     * sent.
     */
    private fun loadData() {
        // When the product is not stored locally nothing further happens in this branch, so this
        // call draws neither the page nor an error layout.
        if (isOffline) {
            val dbHandler = SQLiteHandler.getHandler(activity)
            val isExists = dbHandler.isProductExists(productid)
            if (isExists) {
                // Maps attribute_id to the option_id of the first selected option; for example,
                // option 7 selected under attribute 3 gives {3=7}. Attributes with nothing
                // selected are left out.
                val selectedOptionIds = HashMap<String, String>()
                if (product != null) {
                    for (attribute in product!!.getAttributes()) {
                        val selectedAttribute = attribute.attribute_options.find { it.selected }
                        if (selectedAttribute != null) {
                            selectedOptionIds[attribute.attribute_id!!] = selectedAttribute.option_id!!
                        }
                    }
                }
                // The lookup receives the selection map. A null result still reaches designLay,
                // which then shows the not-found layout because isOffline is true.
                product = SQLiteHandler.getHandler(activity).getProduct(productid, selectedOptionIds)
                if (v != null) {
                    designLay()
                }
            }
        } else {
            // The service takes product_id plus an attribute_info array of {attribute_id,
            // option_id} objects, one per attribute with a selected option. With options 7 and 12
            // selected under attributes 3 and 5, the array holds two such objects; an empty array
            // is sent when nothing is selected.
            val urlParams = HashMap<String, Any>()
            urlParams["product_id"] = productid
            val infoarray = JsonArray()
            if (product != null) {
                if (product!!.getAttributes() != null && !product!!.getAttributes().isEmpty()) {
                    for (attribute in product!!.getAttributes()) {
                        val selected = attribute.attribute_options.filter { attr -> attr.selected }.firstOrNull()
                        if (selected != null) {
                            val attributeInfo = JsonObject()
                            attributeInfo.addProperty("attribute_id",attribute.attribute_id)
                            attributeInfo.addProperty("option_id",selected.option_id)
                            infoarray.add(attributeInfo)
                        }
                    }
                }
            }
            urlParams["attribute_info"] = infoarray
            // Hides the error layout left by an earlier failure before asking again, so fail can
            // show it afresh with the new message.
            if(layout_assert!=null){
                layout_assert!!.visibility = View.GONE
            }
            // The reply comes back through this fragment's success, fail or cancel.
            ApiUtils().callServiceObject(activity, APIServices.ServiceType.PRODUCT_DETAIL, urlParams, this)
        }
    }

    /**
     * Asks the deeplink service for the product behind deeplinkId; the reply carries a title and a
     * productsdetail object, which success unpacks.
     */
    private fun loadDeeplinkData() {
        val urlParams = HashMap<String, String>()
        urlParams["deeplink_id"] = deeplinkId
        ApiUtils().callService(activity, APIServices.ServiceType.GET_DEEPLINK, urlParams, this)
    }

    /**
     * Picks the parser by from, not by url. On the deeplink path the reply must be a JSONObject
     * with "title" and "productsdetail"; a reply of any other type is dropped without a message.
     * Every other path hands the whole result to Product.buildJSON.
     */
    override fun success(url: String, result: Any, msg: String) {
        if (from.equals("deeplink")) {
            if (result is JSONObject) {
                // This local title shadows the field, so the title field used by the tracking
                // calls keeps its argument value.
                val title = result.getString("title")
                (activity as HomeActivity).InsideActionbar(title)
                product = Product.buildJSON(result.getJSONObject("productsdetail"), context)
                // designLay runs only once the view exists; layout_assert is non-null from
                // onCreateView on.
                if (layout_assert != null) {
                    designLay()
                }
            }
        } else {
            product = Product.buildJSON(result, context)
            if (layout_assert != null) {
                designLay()
            }
        }

    }

    /**
     * Shows the message in the error layout. Its retry action calls loadData, which reloads by
     * productid whatever the value of from.
     */
    override fun fail(url: String, msg: String) {
        if (layout_assert != null) {
            Utilities.showErrorLayout(layout_assert!!, msg, object : RequestCallback {
                override fun result(`object`: Any?) {
                    loadData()
                }
            })
        }
    }

    /**
     * A cancelled request leaves the screen by acting as a Back press.
     */
    override fun cancel() {
       activity!!.onBackPressed()
    }

    @SuppressLint("RestrictedApi")
    override fun onClick(v: View?) {
        // Each branch that reads product!! needs the product to be loaded; a tap before the first
        // successful load throws.
        when (v!!.id) {
            R.id.btnAddtowishlist -> {
                // in_wishlist is a string compared with "true" ignoring case; any other value,
                // such as "false", counts as not in the wishlist.
                if (product!!.getIn_wishlist()!!.equals("true", true))
                    removeFromWishlist()
                else
                    addToWishlist()
            }
            // Opens the pincode view in the bottom bar, sized to the screen height minus 200 dp. A
            // chosen pincode closes the bar and asks for the price at that pincode; the second
            // callback ignores its result.
            R.id.btnChangePincode -> {
                (activity as HomeActivity).openBottombar(PincodeUpdateView(activity, if (product != null) product!!.getProductid() else "", object : RequestCallback {
                    override fun result(`object`: Any?) {
                        (activity as HomeActivity).closeBottombar()
                        // The callback's object is cast to String, so PincodeUpdateView must
                        // report the pincode as a String.
                        ChangeProductPricePincode(`object` as String)
                    }
                }), Utilities.heightPixels - Utilities.dpTopx(activity, 200f), object : RequestCallback {
                    override fun result(`object`: Any?) {
                    }
                })
            }
            R.id.btnCompare -> {
                addToCompare()
            }
            // Opens the product's PDF URL through a chooser titled "Open PDF", with
            // FLAG_ACTIVITY_NEW_TASK so the chosen viewer starts in its own task. designLay shows
            // this button only for a URL that is not null, not "null" and not empty.
            R.id.btnOptions -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(product!!.getProductpdf())
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(Intent.createChooser(intent, "Open PDF"))
                Utilities.trackEvent(activity, ScreenName.ProductDetailScreen, EventName.OpenPDF, productid, title)
            }
            R.id.btnShare -> {
                CheckSelfPermission()
            }

            // Opens product_url in whatever app handles the link. Any failure to start it, such as
            // no app being able to handle the link, is swallowed without a message.
            R.id.buyNowBtn -> {
                if (product!!.getProduct_url() != null && product!!.getProduct_url().isNotEmpty())
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(product!!.getProduct_url())
                        activity!!.startActivity(intent)
                    } catch (e: Exception) {
                    }

            }
            // Opens the video URL with a force_fullscreen extra for the receiving player; failures
            // are swallowed as for Buy now.
            R.id.videoBtn -> {
                if (product!!.getVideoUrl() != null && product!!.getVideoUrl().isNotEmpty())
                    try {
                        val video = Intent(Intent.ACTION_VIEW, Uri.parse(product!!.getVideoUrl()))
                        video.putExtra("force_fullscreen", true)
                        activity!!.startActivity(video)
                    } catch (e: Exception) {
                    }
            }

        }
    }

    /**
     * Asks for the price of the current productid at a pincode. On success the location label
     * shows the pincode even when the reply is not a JSONObject, and the price text is replaced
     * only from a JSONObject's "price" field. Failures show a snackbar; cancel does nothing.
     */
    private fun ChangeProductPricePincode(pincode: String) {
        val urlParam = HashMap<String, String>()
        urlParam["product_id"] = productid
        urlParam["pincode"] = pincode
        ApiUtils().callService(activity, APIServices.ServiceType.PRODUCT_PRICE, urlParam, object : ServiceCallback {
            override fun success(url: String, result: Any, msg: String) {
                location.text = pincode
                if (result is JSONObject) {
                    productprice.text = result.getString("price")
                }
            }

            override fun fail(url: String, msg: String) {
                ShowMessage(msg)
            }

            override fun cancel() {

            }
        })
    }

    /**
     * Sends the current productid, which follows the chosen variant. A signed-out user gets a
     * snackbar whose sign-in action opens RegisterActivity, and no request is made.
     */
    private fun addToCompare() {
        if (Constants.user != null) {
            val urlParam = HashMap<String, String>()
            urlParam["product_id"] = productid
            ApiUtils().callService(activity, APIServices.ServiceType.ADD_TO_COMPARE, urlParam, object : ServiceCallback {
                override fun success(url: String, result: Any, msg: String) {
                    ShowMessage(getString(R.string.add_to_compare_success))
                }

                override fun fail(url: String, msg: String) {
                    ShowMessage(msg)
                }

                override fun cancel() {

                }
            })
        } else {
            ShowMessageAction(getString(R.string.not_login_compare), getString(R.string.sign_in), object : RequestCallback {
                override fun result(`object`: Any?) {
                    val intent = Intent(activity, RegisterActivity::class.java)
                    startActivity(intent)
                }
            })
        }
    }

    /**
     * Sends product.getProductid(), the id inside the loaded product rather than the productid
     * field. On success it marks the in-memory product and relabels the button without reloading.
     * A signed-out user sees the same message as in the compare flow.
     */
    private fun addToWishlist() {
        if (Constants.user != null) {
            val urlParam = HashMap<String, String>()
            urlParam["product_id"] = product!!.getProductid()
            ApiUtils().callService(activity, APIServices.ServiceType.ADD_TO_WISHLIST, urlParam, object : ServiceCallback {
                override fun success(url: String, result: Any, msg: String) {
                    product!!.setIn_wishlist("true")
                    toggleWishlistView()
                    ShowMessage(getString(R.string.success_wishlist))
                }

                override fun fail(url: String, msg: String) {
                    ShowMessage(msg)
                }

                override fun cancel() {

                }
            })
        } else {
            ShowMessageAction(getString(R.string.not_login_compare), getString(R.string.sign_in), object : RequestCallback {
                override fun result(`object`: Any?) {
                    val intent = Intent(activity, RegisterActivity::class.java)
                    startActivity(intent)
                }
            })
        }
    }

    /**
     * Works like addToWishlist, but a signed-out user is sent straight to RegisterActivity with no
     * snackbar.
     */
    private fun removeFromWishlist() {

        if (Constants.user != null) {
            val urlParam = HashMap<String, String>()
            urlParam["product_id"] = product!!.getProductid()
            ApiUtils().callService(activity, APIServices.ServiceType.REMOVE_FROM_WISHLIST, urlParam, object : ServiceCallback {
                override fun success(url: String, result: Any, msg: String) {
                    product!!.setIn_wishlist("false")
                    toggleWishlistView()
                    ShowMessage(getString(R.string.remove_wishlist))
                }

                override fun fail(url: String, msg: String) {
                    ShowMessage(msg)
                }

                override fun cancel() {

                }
            })
        } else {
            startActivity(Intent(activity, RegisterActivity::class.java))
        }
    }

    /**
     * Shares at once when WRITE_EXTERNAL_STORAGE is granted and otherwise asks for it with request
     * code 102. The request is made on the activity, so the grant result goes to the activity's
     * onRequestPermissionsResult, not to this fragment.
     */
    private fun CheckSelfPermission() {
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102)
        } else {
            shareProduct()
        }
    }

    /**
     * Logs the share event before the image load begins, so the event is sent even if the load
     * never completes.
     */
    private fun shareProduct() {
        Utilities.trackEvent(activity, ScreenName.ProductDetailScreen, EventName.Share, productid, title)
        val imageurl = product!!.getProductimage()
        // Sharing starts only after the image has loaded and been saved; the saved file is shared.
        // Picasso holds its targets weakly, so the pending target is kept in shareTarget.
        PicassoCache.getPicassoInstance(context).load(imageurl).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(ProductDetailShareTarget(this).also { shareTarget = it })
    }

    /**
     * Replaced on every share, so only the latest pending load stays referenced.
     */
    private var shareTarget: Target? = null

    /**
     * Needs v, so it may be called only after onCreateView has run; the snackbar is short.
     */
    fun ShowMessage(s: String) {
        Snackbar.make(v!!, s, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Shows a long snackbar with a white action; tapping the action passes the tapped view to
     * callback.result.
     */
    private fun ShowMessageAction(s: String, action: String, callback: RequestCallback) {
        Snackbar.make(v!!, s, Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setAction(action, View.OnClickListener {
            callback.result(it)
        }).show()
    }

    /**
     * Builds the share text and passes it, with the image file path, to ShareProduct. For a
     * product named Lamp with SKU L1 the text is "Lamp", a newline, "SKU : L1", a newline, then
     * "Product URL : " and the reference URL, with no trailing newline.
     */
    fun Share(filePath: String) {
        var description = ""
        var url = ""
        // These locals shadow the title field; the title that is shared is the product name.
        var title = ""

        description += product!!.getName()
        description += "\n"

        description += "SKU : "
        description += product!!.getProductsku()
        description += "\n"

        description += "Product URL : "
        description += product!!.getRefrenceurl()

        url = product!!.getRefrenceurl()
        title = product!!.getName()

        // A fresh CallbackManager replaces any earlier one; onActivityResult forwards results with
        // request codes other than 305 to the current one.
        callbackManager = CallbackManager.Factory.create()
        // runOnUiThread posts the work to the UI thread, or runs it at once when already there, so
        // Share may be called from any thread.
        activity!!.runOnUiThread {
            ShareProduct(activity, title, filePath, description, url)
                    .setImage(product!!.getProductimage()).setFragment(this@ProductDetailFragment).share()
        }
    }

    /**
     * Rebuilds every section from product and runs after each load, so each section first clears
     * or resets what the previous load added. With a null product nothing is drawn, and in offline
     * mode the not-found layout is shown instead.
     */
    private fun designLay() {
        if (product != null) {
            (activity as HomeActivity).InsideActionbar(product!!.getName())
            // Both the activity's action bar and this layout's own title view switch from the
            // argument title to the product name.
            action_bar_text.text = product!!.getName()

            productname.text = product!!.getName()
            productsku.text = product!!.getProductsku()
            productprice.text = product!!.getProductprice()

            if (product!!.images.size == 1) {
                bannerSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible)
                bannerSlider.stopAutoCycle()
            }
            toggleWishlistView()
            // A literal "null" string, in any case, is treated like a missing description; a
            // present description is rendered as HTML.
            if (product!!.getProductdesp() != null && !product!!.getProductdesp().equals("null", true)) {
                product_desp.text = Html.fromHtml(product!!.getProductdesp())
                desplay.visibility = View.VISIBLE
            } else {
                desplay.visibility = View.GONE
            }

            // Buy now shows only for a product_url that is not empty and not the string "null".
            if (product!!.getProduct_url() != null && product!!.getProduct_url().isNotEmpty() && product!!.getProduct_url() != null && product!!.getProduct_url() != "null")
                buyNowBtn.visibility = View.VISIBLE
            else
                buyNowBtn.visibility = View.GONE

            // Cleared first so that a reload after a variant change does not add the rows twice.
            properties.removeAllViews()
            for (property in product!!.getProperties()) {
                var propertyView = layoutInflater.inflate(R.layout.view_property, null)
                propertyView.findViewById<TextView>(R.id.key).text = property.getKey()
                propertyView.findViewById<TextView>(R.id.value).text = property.getVal()

                properties.addView(propertyView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            // The recently viewed strip appears only for a non-empty list. Its View all button
            // opens ProductListFragment with from "recent" and isOffline always false.
            if (product!!.getRecentlyViewed() != null && !product!!.getRecentlyViewed().isEmpty()) {
                recentlyViewed.visibility = View.VISIBLE
                recentlyViewed.findViewById<TextView>(R.id.title).text = getString(R.string.recently_viewed)
                recentlyViewed.findViewById<CustomButton>(R.id.view_all).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val bundle = Bundle()
                        bundle.putString("title", getString(R.string.recently_viewed))
                        bundle.putBoolean("isOffline", false)
                        bundle.putString("from", "recent")
                        (activity as HomeActivity).replaceFragment(getString(R.string.recently_viewed), ProductListFragment(), bundle)
                    }
                })
                val recyclerView = recentlyViewed.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                // The list is copied into a new ArrayList before it is handed to the adapter.
                val recentProducts = ArrayList<Product>()
                recentProducts.addAll(product!!.getRecentlyViewed())
                // Tapping a product opens another detail screen for it and passes this screen's
                // isOffline on.
                recyclerView.adapter = RecyclerAdapter(activity, recentProducts, "recently_viewed", object : ItemOnClick {
                    override fun OnItemClick(obj: Any?, pos: Int, type: Int) {
                        when (obj) {
                            is Product -> {
                                val bundle = Bundle()
                                bundle.putString("title", obj.getName())
                                bundle.putBoolean("isOffline", isOffline)
                                bundle.putString("productid", obj.getProductid())
                                (activity as HomeActivity).replaceFragment(obj.getName(), ProductDetailFragment(), bundle)
                            }
                        }
                    }
                })
            } else {
                recentlyViewed.visibility = View.GONE

            }
            /*relatedProducts*/
            if (product!!.getRelatedProducts() != null && !product!!.getRelatedProducts().isEmpty()) {
                relatedProducts.visibility = View.VISIBLE
                relatedProducts.findViewById<TextView>(R.id.title).text = getString(R.string.related_products)
                // Related products get no View all button.
                relatedProducts.findViewById<CustomButton>(R.id.view_all).visibility = View.GONE
                val recyclerView = relatedProducts.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                // The cast requires getRelatedProducts to return an ArrayList.
                val relatedList = product!!.getRelatedProducts() as ArrayList<Product>
                recyclerView.adapter = RecyclerAdapter(activity, relatedList, "related_product", object : ItemOnClick {
                    override fun OnItemClick(obj: Any?, pos: Int, type: Int) {
                        when (obj) {
                            is Product -> {
                                val bundle = Bundle()
                                bundle.putString("title", obj.getName())
                                bundle.putBoolean("isOffline", isOffline)
                                bundle.putString("productid", obj.getProductid())
                                (activity as HomeActivity).replaceFragment(obj.getName(), ProductDetailFragment(), bundle)
                            }
                        }
                    }
                })
            } else {
                relatedProducts.visibility = View.GONE

            }

            // The video button needs a URL that is not null, not the string "null" and not empty;
            // the PDF check below uses the same rule.
            if (product!!.getVideoUrl() == null || product!!.getVideoUrl() == "null" || product!!.getVideoUrl()!!.isEmpty()) {
                videoBtn.visibility = View.GONE
            } else {
                videoBtn.visibility = View.VISIBLE
            }
            if (product!!.getProductpdf() == null || product!!.getProductpdf() == "null" || product!!.getProductpdf()!!.isEmpty()) {
                btnOptions.visibility = View.GONE
            } else {
                btnOptions.visibility = View.VISIBLE
            }
            // Offline mode hides both buttons whatever the URLs hold.
            if (isOffline) {
                videoBtn.visibility = View.GONE
                btnOptions.visibility = View.GONE
            }
            // Clears the previous load's feature rows before they are rebuilt.
            descHolder.removeAllViews()
            // Copies the features into a local list that the row loop indexes.
            val featuresList = ArrayList<String>()
            for (i in 0..product!!.getFeatures().size - 1) {
                featuresList.add(product!!.getFeatures().get(i))
            }
            var maxChars = 40
            if (featuresList.size > 0) {
                if (featuresList.get(0).length > 100)
                    maxChars = featuresList.get(0).length / 40
                else
                    maxChars = featuresList.get(0).length / 20
            }
            val colorSelection = ColorSelection()
            val width = Utilities.widthPixels
            // Features longer than 100 characters, the last odd one and one followed by a long one
            // get a full row; the rest are paired two per row.
            //  ***********************  Start *********************************
            var i = 0
            // Worked example with feature lengths 30, 120, 40, 50 and 60. Feature 0 gets a full
            // row because the next one is over 100, and feature 1 is over 100 itself. Features 2
            // and 3 share a row and i skips to 4. Feature 4 is the last, so it gets a full row.
            while (i < featuresList.size) {

                // Over 100 characters: one rounded, full-width card with black text.
                if (featuresList.get(i).length > 100) {
                    val mlayout = LinearLayout(context)
                    val layoutparams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutparams.setMargins(20, 20, 20, 20)
                    layoutparams.gravity = Gravity.CENTER_VERTICAL
                    mlayout.layoutParams = layoutparams
                    mlayout.layoutParams = layoutparams
                    mlayout.orientation = LinearLayout.HORIZONTAL
                    // The card colour comes from the feature's position, reduced to 0..9 by
                    // getColorCode.
                    val color = colorSelection.getColor(getColorCode(i))
                    mlayout.setBackgroundColor(color)
                    val mGradientDrawable = GradientDrawable()
                    mGradientDrawable.shape = GradientDrawable.RECTANGLE
                    mGradientDrawable.setColor(color)
                    mGradientDrawable.setStroke(3, color)
                    // The eight radii, two per corner, round all four corners by 20 px.
                    mGradientDrawable.cornerRadii = floatArrayOf(20f, 20f, 20f, 20f, 20f, 20f, 20f, 20f)
                    // The gradient replaces the plain background set just above, so the card keeps
                    // the same colour and gains rounded corners.
                    mlayout.background = mGradientDrawable
                    val textStyleParams1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    textStyleParams1.setMargins(20, 20, 20, 20)
                    textStyleParams1.gravity = Gravity.CENTER_VERTICAL
                    val mTextView = TextView(context)
                    mTextView.setTextColor(Color.BLACK)
                    mTextView.text = featuresList.get(i)
                    mTextView.setPadding(10, 5, 10, 5)
                    mTextView.gravity = Gravity.CENTER
                    mTextView.layoutParams = textStyleParams1
                    mlayout.addView(mTextView)
                    mlayout.requestLayout()
                    descHolder.addView(mlayout)
                } else if (i > featuresList.size - 2 || featuresList.get(i + 1).length > 100) {

                    // A short feature that cannot be paired, because it is the last one or is
                    // followed by one over 100 characters. Testing i > size - 2 first keeps get(i
                    // + 1) from reading past the end.
                    val rowLayout = LinearLayout(context)
                    val rowParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    rowParams.setMargins(20, 20, 20, 20)
                    rowParams.gravity = Gravity.CENTER_VERTICAL
                    rowLayout.layoutParams = rowParams
                    rowLayout.layoutParams = rowParams
                    rowLayout.orientation = LinearLayout.HORIZONTAL
                    val row1color = colorSelection.getColor(getColorCode(i))
                    rowLayout.setBackgroundColor(row1color)
                    val row1GradientDrawable = GradientDrawable()
                    row1GradientDrawable.shape = GradientDrawable.RECTANGLE
                    row1GradientDrawable.setColor(row1color)
                    row1GradientDrawable.setStroke(3, row1color)
                    row1GradientDrawable.cornerRadii = floatArrayOf(20f, 20f, 20f, 20f, 20f, 20f, 20f, 20f)
                    rowLayout.background = row1GradientDrawable
                    val row1TextStyleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    row1TextStyleParams.setMargins(20, 20, 20, 20)
                    row1TextStyleParams.gravity = Gravity.CENTER_VERTICAL
                    val row1TextView = TextView(context)
                    row1TextView.text = featuresList.get(i)
                    row1TextView.setPadding(10, 5, 10, 5)
                    row1TextView.gravity = Gravity.CENTER
                    row1TextView.layoutParams = row1TextStyleParams
                    rowLayout.addView(row1TextView)

                    rowLayout.requestLayout()
                    descHolder.addView(rowLayout)
                } else {
                    // Two short features side by side. rowParams has weight 1.0 and is shared by
                    // both halves, so they split the row width equally.
                    val rowLayout = LinearLayout(context)
                    val rowParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                    rowParams.setMargins(20, 20, 20, 20)
                    rowParams.gravity = Gravity.CENTER
                    rowLayout.layoutParams = rowParams
                    rowLayout.orientation = LinearLayout.HORIZONTAL
                    val row1color = colorSelection.getColor(getColorCode(i))
                    rowLayout.setBackgroundColor(row1color)
                    val row1GradientDrawable = GradientDrawable()
                    row1GradientDrawable.shape = GradientDrawable.RECTANGLE
                    row1GradientDrawable.setColor(row1color)
                    row1GradientDrawable.setStroke(3, row1color)
                    row1GradientDrawable.cornerRadii = floatArrayOf(20f, 20f, 20f, 20f, 20f, 20f, 20f, 20f)
                    rowLayout.background = row1GradientDrawable
                    val row1TextStyleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    row1TextStyleParams.setMargins(20, 20, 20, 20)
                    row1TextStyleParams.gravity = Gravity.CENTER_VERTICAL
                    val row1TextView = TextView(context)
                    row1TextView.text = featuresList.get(i)
                    row1TextView.setPadding(10, 5, 10, 5)
                    row1TextView.gravity = Gravity.CENTER
                    row1TextView.layoutParams = row1TextStyleParams
                    rowLayout.addView(row1TextView)
                    // Moves to the partner feature; the i += 1 at the end of the loop then steps
                    // past both.
                    i += 1
                    var rowLayout2 = LinearLayout(context)
                    rowParams.setMargins(20, 20, 20, 20)
                    rowLayout2.orientation = LinearLayout.HORIZONTAL
                    rowLayout2.layoutParams = rowParams
                    // The second half takes its colour from its own index. Adjacent entries in
                    // colors differ, so the two halves never match.
                    val row2color = colorSelection.getColor(getColorCode(i))
                    rowLayout2.setBackgroundColor(row2color)
                    val row2GradientDrawable = GradientDrawable()
                    row2GradientDrawable.shape = GradientDrawable.RECTANGLE
                    row2GradientDrawable.setColor(row2color)
                    row2GradientDrawable.setStroke(3, row2color)
                    row2GradientDrawable.cornerRadii = floatArrayOf(20f, 20f, 20f, 20f, 20f, 20f, 20f, 20f)
                    rowLayout2.background = row2GradientDrawable


                    val row2TextStyleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    row2TextStyleParams.setMargins(20, 20, 20, 20)
                    row2TextStyleParams.gravity = Gravity.CENTER_VERTICAL
                    val row2TextView = TextView(context)
                    row2TextView.text = featuresList.get(i)
                    row2TextView.setPadding(10, 5, 10, 5)
                    row2TextView.gravity = Gravity.CENTER
                    row2TextView.layoutParams = row2TextStyleParams
                    rowLayout2.addView(row2TextView)

                    // The container keeps LinearLayout's default horizontal orientation, which
                    // puts the two halves in one row.
                    val rowContainer = LinearLayout(context)
                    rowContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                    rowLayout.requestLayout()
                    rowLayout2.requestLayout()
                    rowContainer.addView(rowLayout)
                    rowContainer.addView(rowLayout2)
                    descHolder.addView(rowContainer)
                }
                i += 1
            }
            //  ***********************  End *********************************

            if (product!!.getAttributes() != null && !product!!.getAttributes().isEmpty()) {
                // The variant grid is built only when the product has attributes.
                variantLay.visibility = View.VISIBLE
                designVariantLay()
            } else
                variantLay.visibility = View.GONE



            // The slider is rebuilt last, after the text sections.
            loadSlider()

            // Posts the scroll to the top for 500 ms later instead of scrolling now, so it runs
            // after this method has finished adding views.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    scrollview.scrollTo(0, 0)
                }
            }, 500)
        }
        // Also reached when product is set; only offline with no product shows the not-found
        // layout, whose retry calls loadData again.
        if (isOffline && product == null && layout_assert != null) {
            Utilities.showErrorLayout(layout_assert!!, getString(R.string.product_not_found), false, object : RequestCallback {
                override fun result(`object`: Any?) {
                    loadData()
                }
            })
        }
    }

    /**
     * Builds one titled grid of options per attribute; each grid's column width and height are set
     * by hand from the option labels and the screen width.
     */
    private fun designVariantLay() {
        variantLay.removeAllViews()
        val sortedArray = product!!.getAttributes()
        if (sortedArray.size > 1)
            // sortBy sorts the list in place by the attribute_id string, so "10" comes before "9"
            // and null ids come first.
            sortedArray.sortBy { it.attribute_id }
        for (attribute in product!!.getAttributes()) {
            val attributeView = layoutInflater.inflate(R.layout.view_product_variant, null)
            attributeView.findViewById<TextView>(R.id.attribute_title).text = attribute.attribute_label
            val grid = attributeView.findViewById<GridView>(R.id.attribute_option_lay)
            // Stays 0 when the attribute has no options.
            var columnWidth = 0
            if (attribute.attribute_options != null && attribute.attribute_options.size > 0) {
                // The first option decides the style for the whole attribute: an empty
                // option_value means text labels, otherwise colour swatches.
                val isValueEmpty = attribute.attribute_options.get(0).option_value!!.isEmpty()
                if (isValueEmpty) {
                    val options = attribute.attribute_options
                    // Finds the longest label, keeping the earlier one on ties because the
                    // comparison is strict. For labels S, XL and M the column is the measured
                    // width of XL plus 20 dp.
                    var longestOption = options.first()
                    var longest = longestOption.option_label!!.length

                    for (option in options) {
                        if (longest < option.option_label!!.length) {
                            longestOption = option
                            longest = option.option_label!!.length
                        }
                    }
                    columnWidth = Utilities.getTextLength(activity, longestOption.option_label).toInt() + Utilities.dpTopx(activity, 20f)
                } else {
                    // Swatches use a fixed 50 dp column.
                    columnWidth = Utilities.dpTopx(activity, 50f)
                }
            }

            grid.setColumnWidth(columnWidth)
            grid.horizontalSpacing = Utilities.dpTopx(activity, 10f) // Column spacing
            grid.verticalSpacing = Utilities.dpTopx(activity, 10f)
            var adapter: ListAdapter
            adapter = object : BaseAdapter() {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    if (convertView == null) {
                        val attributeOption = attribute.attribute_options.get(position)
                        val optionView = layoutInflater.inflate(R.layout.view_product_variant_item, null)
                        // Unavailable options keep the normal background and show the disabledBg
                        // overlay; available ones use the selected or the enabled drawable.
                        if (attributeOption.available) {
                            optionView.findViewById<View>(R.id.disabledBg).visibility = View.GONE
                            optionView.background = ContextCompat.getDrawable(activity!!, if (attributeOption.selected) R.drawable.bg_variant_selected else R.drawable.bg_variant_enabled)
                        } else {
                            optionView.findViewById<View>(R.id.disabledBg).visibility = View.VISIBLE
                            optionView.findViewById<View>(R.id.disabledBg).background = ContextCompat.getDrawable(activity!!, R.drawable.bg_variant_disabled)
                            optionView.background = ContextCompat.getDrawable(activity!!, R.drawable.bg_variant_enabled)
                        }

                        // A filled option_value is a colour string for Color.parseColor, such as a
                        // #RRGGBB value; the label text is blanked and the colour fills it.
                        val isValueFilled = !attributeOption.option_value!!.isEmpty()
                        if (!isValueFilled) {
                            optionView.findViewById<CustomTextView>(R.id.variant_label).text = attributeOption.option_label
                        } else {
                            optionView.findViewById<CustomTextView>(R.id.variant_label).text = ""
                            try {
                                optionView.findViewById<CustomTextView>(R.id.variant_label).setBackgroundColor(Color.parseColor(attributeOption.option_value))
                            } catch (e: Exception) {
                                optionView.findViewById<CustomTextView>(R.id.variant_label).setBackgroundColor(Color.BLACK)
                            }
                        }

                        return optionView
                    }
                    return convertView!!
                }

                override fun getItem(position: Int): Any {
                    return attribute.attribute_options.get(position)
                }

                override fun getCount(): Int {
                    return attribute.attribute_options.size
                }

                override fun getItemId(position: Int): Long {
                    return position.toLong()
                }
            }
            grid.adapter = adapter
            // Taps on unavailable options are ignored. Tapping the selected option clears it;
            // tapping another clears the rest first, leaving only the tapped option selected in
            // that attribute.
            grid.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (attribute.attribute_options.get(position).available) {
                        if (attribute.attribute_options.get(position).selected) {
                            attribute.attribute_options.get(position).selected = false
                        } else {
                            for (attrOption in attribute.attribute_options) {
                                attrOption.selected = false
                            }
                            attribute.attribute_options.get(position).selected = true
                        }
                        // The chosen variant is the first id shared by every selected option's
                        // product list. With no match, productid falls back to the parent
                        // product's id, and loadData then reloads with the new selection.
                        val productIds = getSelectedProductIds(attribute.attribute_id!!)
                        if (productIds.isEmpty()) {
                            productid = product!!.getParent_id()
                        } else {
                            productid = productIds.get(0)
                        }
                        loadData()
                    }
                }
            })
            grid.numColumns = GridView.AUTO_FIT
            // Estimates the grid height from how many columns fit. With a 1080 px screen, a 150 px
            // column and 20 dp = 60 px, 1080 / 210 ≈ 5.14 columns. Twelve options then give
            // ceil(12 / 5.14) = 3 rows, so the height is 3 × 40 dp, or 360 px at that density.
            val numColumns = Utilities.widthPixels / (columnWidth + Utilities.dpTopx(activity, 20f)).toFloat()
            val rowCount = Math.ceil(attribute.attribute_options.size / numColumns.toDouble()).toInt()
            val gridHeight = Math.ceil((Utilities.dpTopx(activity, 40f) * rowCount).toDouble()).toInt()
            grid.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight)

            variantLay.addView(attributeView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // A 20 dp empty view spaces one attribute from the next.
            val view = View(activity)
            val h = Utilities.dpTopx(activity, 20f)
            variantLay.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h))
        }
    }

    /**
     * Intersects the product lists of the selected options across all attributes, skipping options
     * whose list is empty. Colour [A, B, C] and size [B, C, D] give [B, C]. When a retainAll
     * empties the list, the next selected option's list fills it afresh.
     */
    private fun getSelectedProductIds(attribId: String): List<String> {
        val productids = ArrayList<String>()

        for (attribute in product!!.getAttributes()) {
            val selectedOption = attribute.attribute_options.find { it.selected }
            if (selectedOption != null) {
                if (selectedOption.products.size > 0) {
                    if (productids.isEmpty()) {
                        productids.addAll(selectedOption.products)
                    } else {
                        productids.retainAll(selectedOption.products)
                    }
                }
            }
        }

        // Passes the ids as text, such as [B, C], to Utilities.ShowMessages before returning them.
        Utilities.ShowMessages(Arrays.toString(productids.toArray()))
        return productids
    }

    private fun toggleWishlistView() {
        // Uses the same "true" test as the wishlist click, so the label names the action the next
        // tap performs.
        if (product!!.getIn_wishlist()!!.equals("true", true)) {
            btnAddtowishlist.text = getString(R.string.remove_from_wishlist)
        } else {
            btnAddtowishlist.text = getString(R.string.add_to_wishlist)
        }
    }

    /**
     * The root view from onCreateView, null before it runs; ShowMessage and ShowMessageAction
     * anchor their snackbars to it.
     */
    private var v: View? = null

    // The page listener the last load added, removed by the next load.
    private var pageChangeListener: ViewPagerEx.OnPageChangeListener? = null

    /**
     * Resets the slider for the current product. It clears the old slides, stops auto cycling and
     * swaps in the page listener for one or many images. It then adds one slide per image, or a
     * placeholder slide when there are none.
     */
    private fun loadSlider() {
        bannerSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible)
        bannerSlider.removeAllSliders()
        bannerSlider.setBackgroundColor(Color.WHITE)
        bannerSlider.pagerIndicator.setDefaultIndicatorColor(Color.RED, ContextCompat.getColor(activity!!, R.color.colorAccent))
        // Replaces any earlier click listener on the slider itself with an empty one; the slides
        // handle their own clicks.
        bannerSlider.setOnClickListener(View.OnClickListener { })
        bannerSlider.stopAutoCycle()

        val onPageChangeSingleImageListener: ViewPagerEx.OnPageChangeListener = object : ViewPagerEx.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {
                bannerSlider.setPagerTransformer(false, object : BaseTransformer() {
                    // A single image is left untransformed
                    override fun onTransform(view: View?, position: Float) {
                    }
                })
            }
        }
        val onPageChangeMultipleImageListener: ViewPagerEx.OnPageChangeListener = object : ViewPagerEx.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {
                // With several images, every scroll state change reapplies DefaultTransformer.
                bannerSlider.setPagerTransformer(true, DefaultTransformer())
            }
        }

        if (product!!.images.size == 1) {
            bannerSlider.removeOnPageChangeListener(pageChangeListener)
            bannerSlider.addOnPageChangeListener(onPageChangeSingleImageListener.also { pageChangeListener = it })
        } else {
            bannerSlider.removeOnPageChangeListener(pageChangeListener)
            bannerSlider.addOnPageChangeListener(onPageChangeMultipleImageListener.also { pageChangeListener = it })
            bannerSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible)
        }


        if (product!!.images != null && !product!!.images.isEmpty()) {
            for (image in product!!.images) {
                // The click reads product and the slider position when tapped, not when the slide
                // is built. It opens FullScreenActivity with the image, the full list, its index
                // and the name under request code 305.
                val sliderView = ProductImageSliderView(activity!!, BaseSliderView.ScaleType.CenterInside, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val product = product!!
                        val image = product.images.get(bannerSlider.getCurrentPosition())
                        val intent = Intent(activity, FullScreenActivity::class.java)
                        intent.putExtra("image", image.getImage())
                        intent.putParcelableArrayListExtra("images", product.getProductImages())
                        intent.putExtra("index", product.images.indexOf(image))
                        intent.putExtra("name", product.getName())
                        startActivityForResult(intent, 305)
                    }
                })
                // Paths starting with "http" are loaded as URLs; anything else is read as a local
                // file.
                if (image.getImage().startsWith("http")) {
                    sliderView.image(image.getImage())
                } else {
                    sliderView.image(File(image.getImage()))
                }

                bannerSlider.addSlider(sliderView)
            }


        } else {
            // With no images, a single placeholder slide with a do-nothing click is shown.
            val sliderView = ProductImageSliderView(activity!!, BaseSliderView.ScaleType.CenterInside, View.OnClickListener { })
            sliderView.image(R.drawable.placeholder_new)
            bannerSlider.addSlider(sliderView)
        }

    }

    /**
     * Request code 305 comes from FullScreenActivity and moves the slider. Every other request
     * code goes to the CallbackManager when Share has created one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 305) {
            // No data comes back from a one-image view.
            if (data != null) {
                // index is an offset from the current slide, and a negative offset is first made
                // positive by adding the image count. With 5 images, current 3 and index -2, index
                // becomes 3 and the slider goes to (3 + 3) % 5 = 1.
                var index = data.getIntExtra("index", 0)
                val current = bannerSlider.currentPosition

                if (index < 0) {
                    index += this.product!!.images.size
                }
                bannerSlider.setCurrentPosition((current + index) % this.product!!.images.size, true)
            }

        } else {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Orders strings longest first: a longer x returns -1, a shorter x returns 1, and equal
     * lengths return 0.
     */
    inner class StringLengthComparator : java.util.Comparator<String> {

        override fun compare(x: String, y: String): Int {
            return if (x.length < y.length) 1 else if (x.length > y.length) -1 else 0

        }

    }

    /**
     * Reduces a feature position to 0..9 for ColorSelection. For non-negative positions it equals
     * position % 10, so 23 gives 3 and 7 stays 7.
     */
    fun getColorCode(position: Int): Int {
        if (position > 9)
            return position % 10
        else
            return position
    }

    /**
     * Turns an index into a colour int by parsing the matching string in colors.
     */
    class ColorSelection {

        /**
         * The strings repeat a five-entry pattern, so indexes i and i + 5 give the same colour;
         * getColorCode supplies only 0..9.
         */
        val colors = arrayOf("#ece7ee", "#e6eaed", "#e1e8fb", "#e1fbfc", "#ede7e7", "#ece7ee", "#e6eaed", "#e1e8fb", "#e1fbfc", "#ede7e7", "#ece7ee", "#e6eaed", "#e1e8fb", "#e1fbfc", "#ede7e7", "#ece7ee", "#e6eaed", "#e1e8fb", "#e1fbfc", "#ede7e7", "#ece7ee", "#e6eaed", "#e1e8fb", "#e1fbfc", "#ede7e7", "#ece7ee", "#e6eaed", "#e1e8fb", "#e1fbfc", "#ede7e7", "#ece7ee", "#e6eaed", "#e1e8fb", "#e1fbfc", "#ede7e7", "#ece7ee", "#e6eaed", "#e1e8fb", "#e1fbfc", "#ede7e7")

        /**
         * An index outside colors throws ArrayIndexOutOfBoundsException; Color.parseColor turns
         * the chosen string into an ARGB int.
         */
        fun getColor(i: Int): Int {
            val random = Random()
            val ran = random.nextInt(colors.size)
            return Color.parseColor(colors[i])
        }
    }
}
