/*
 * Hosts the app's main screen: a home fragment as the root of one container, plus a navigation
 * drawer built from a server navigation reply, a filter drawer, a sort sheet, a bottom sheet and
 * an expanding search bar. Screens are pushed through replaceFragment, which uses the title as
 * both fragment tag and back-stack name and closes every overlay; drawer rows, footer buttons,
 * deep links and search all end there. The NAVIGATION reply is parsed in success, or fail falls
 * back to saved JSON, and both fill drawerItemList and call loadDrawerItems to rebuild the visible
 * rows. onBackPressed closes overlays in a fixed order before popping fragments, and on the home
 * page asks before leaving.
 */
package com.zalsavel.trumpet.AppComponents

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.zalsavel.trumpet.Analytics.EventName
import com.zalsavel.trumpet.Analytics.ScreenName
import com.zalsavel.trumpet.Fragments.BlogsFragment
import com.zalsavel.trumpet.Fragments.CompareFragment
import com.zalsavel.trumpet.Fragments.DealerLocatorFragment
import com.zalsavel.trumpet.Fragments.EditProfileFragment
import com.zalsavel.trumpet.Fragments.HomePageFragment
import com.zalsavel.trumpet.Fragments.NewsFragment
import com.zalsavel.trumpet.Fragments.NotificationFragment
import com.zalsavel.trumpet.Fragments.ProductDetailFragment
import com.zalsavel.trumpet.Fragments.ProductListFragment
import com.zalsavel.trumpet.Fragments.RequestQuoteFragment
import com.zalsavel.trumpet.Fragments.SearchFragment
import com.zalsavel.trumpet.Fragments.TVCFragment
import com.zalsavel.trumpet.Fragments.WebViewFragment
import com.zalsavel.trumpet.Pojo.DrawerItem
import com.zalsavel.trumpet.Pojo.Location
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Constants
import com.zalsavel.trumpet.Utilities.Tools
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.CustomBoldTextView
import com.zalsavel.trumpet.Views.CustomEditText
import com.zalsavel.trumpet.Views.CustomLightTextView
import com.zalsavel.trumpet.Views.CustomTextView
import com.zalsavel.trumpet.Views.FilterView
import com.zalsavel.trumpet.Views.LocationUpdateView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.db.SQLiteHandler
import com.zalsavel.trumpet.downloadmodule.DownloadClass
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as the ServiceCallback for its own NAVIGATION request and as the click listener whose
 * onClick dispatches by view id for the sort overlay, the drawer menu views and the footer social
 * buttons.
 */
class HomeActivity : AppCompatActivity(), ServiceCallback, View.OnClickListener {

    private lateinit var drawerLayout: DrawerLayout
    /**
     * notificationRec reads this header view, and that receiver is registered only at the end of
     * onCreate, after this field is assigned.
     */
    lateinit var actionbarhome: View
    private lateinit var actionbar_container: View
    private lateinit var app_bar_lay: AppBarLayout
    private lateinit var btnNotification: ImageButton
    private lateinit var search_bar: RelativeLayout
    private lateinit var btnCloseSearch: ImageButton
    private lateinit var txtSearch: CustomEditText
    private lateinit var btnSearch: ImageButton
    private lateinit var btnLocation: ImageButton
    private lateinit var actionbarText: CustomTextView
    private lateinit var toolbar: Toolbar
    private lateinit var nav_view: NavigationView
    private lateinit var productlistDrawer: NavigationView
    private lateinit var sortView: View
    private lateinit var toolbar_inset: View

    private lateinit var drawerList: ListView
    /**
     * drawerListItems holds the rows the drawer list shows: Home first, then every server entry
     * except social links. drawerItemList holds the parsed navigation entries in response order.
     */
    val drawerListItems = ArrayList<DrawerItem>()
    /**
     * Created at declaration as well as in onCreate, so notifyDataSetChanged in loadDrawerItems
     * always has an adapter to call, whenever the navigation reply arrives.
     */
    private var drawerListAdapter = DrawerListAdapter()
    private lateinit var actionbarDrawerToggle: ActionBarDrawerToggle
    /**
     * Public flag that decides which tab line showHomeHeader paints red when the home page is
     * shown again; it starts true.
     */
    var isCategory = true
    lateinit var categoryContainer: LinearLayout
    lateinit var catelogueContainer: LinearLayout
    private lateinit var container: FrameLayout
    private lateinit var fragmentManager: FragmentManager
    private lateinit var bottombar: View
    private lateinit var txtUser: CustomBoldTextView
    private var permissionRequestCount = 0
    var drawerItemList = ArrayList<DrawerItem>()

    /** Download progress receiver, registered in onCreate and unregistered in onDestroy. */
    private val downloadRec = DownloadClass.DownloadReceiver()

    /**
     * Reacts to a local "notification_rec" broadcast by switching the header's notification button
     * to the new-notification drawable; the bell's click handler in onCreate switches it back when
     * the list is opened.
     */
    internal var notificationRec: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val notificationButton = actionbarhome.findViewById<ImageButton>(R.id.btnNotification)
            notificationButton.setImageResource(R.drawable.notification_new)
        }
    }

    /**
     * Exposes the filter drawer as a nullable View; the backing field is lateinit, so reading it
     * before onCreate assigns it throws.
     */
    val productListDrawerView: View?
        get() = productlistDrawer

    /**
     * Order matters here: views are found before the drawer toggle, receivers and click handlers
     * use them, fragmentManager is set before loadHomePage adds the root, and loadHomePage runs
     * before initDeeplinkData so a deep-linked screen is pushed on top of the home root rather
     * than replacing nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Paired with the reset to false in onDestroy.
        Constants.isAppRunning = true

        Utilities.loadUser(this)
        SQLiteHandler.getHandler(this)
        FacebookSdk.sdkInitialize(this)
        Utilities.setMetrics(this)
        Utilities.getBasePath(this)
        Utilities.getPublicPath(this)

        toolbar = findViewById(R.id.toolbar)
        // A zero start inset keeps the toolbar content next to the navigation icon instead of
        // leaving the default gap after it.
        toolbar.contentInsetStartWithNavigation = 0
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawerLayout)
        actionbar_container = findViewById(R.id.actionbar_container)
        app_bar_lay = findViewById(R.id.app_bar_lay)
        nav_view = findViewById(R.id.nav_view)
        productlistDrawer = findViewById(R.id.productlistDrawer)
        sortView = findViewById(R.id.sortView)
        sortView.setOnClickListener(this)

        initBottombar()
        loadDrawerData()
        // The filter drawer starts locked closed so no edge swipe opens it; openFilterDrawer still
        // opens it from code, and replaceFragment and loadHomePage apply the same lock again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, productlistDrawer)
        // drawer listener binding
        actionbarDrawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(actionbarDrawerToggle)
        // syncState matches the drawer icon to the drawer's current open state; setDrawerState
        // calls it again each time the indicator changes.
        actionbarDrawerToggle.syncState()

        categoryContainer = findViewById(R.id.categoryContainer)
        catelogueContainer = findViewById(R.id.catelogueContainer)
        container = findViewById(R.id.container)
        fragmentManager = supportFragmentManager
        actionbarhome = findViewById(R.id.custom_homepage_header)
        val notificationButton = actionbarhome.findViewById<ImageButton>(R.id.btnNotification)
        notificationButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // If a notification screen is already in the back stack under its tag, the stack
                // pops back to it and keeps it (flag 0); otherwise a new NotificationFragment is
                // pushed and the bell is reset from the new-notification drawable.
                val fragment: Fragment? = fragmentManager.findFragmentByTag(getString(R.string.notification))
                if (fragment != null && fragment is NotificationFragment) {
                    fragmentManager.popBackStack(getString(R.string.notification), 0)
                } else {
                    // This Tools flag is set before pushing and cleared again by showHomeHeader
                    // when the user lands back on the home page.
                    Tools.backPressedNotificationFragment = true
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.notification))
                    bundle.putBoolean("isOffline", false)
                    replaceFragment(getString(R.string.notification), NotificationFragment(), bundle)
                    val notificationButton = actionbarhome.findViewById<ImageButton>(R.id.btnNotification)
                    notificationButton.setImageResource(R.drawable.notification)
                }
            }
        })
        search_bar = findViewById(R.id.search_bar)
        btnCloseSearch = findViewById(R.id.btnCloseSearch)
        txtSearch = findViewById(R.id.txtSearch)
        btnCloseSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeSearchBar()
            }
        })
        // Every editor action is consumed by returning true, but only the search action closes the
        // bar and opens results; an empty field still opens a result list with the empty term as
        // its title.
        txtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeSearchBar()
                    performSearch(txtSearch.text.toString())
                }
                return true
            }
        })

        btnSearch = findViewById(R.id.btnSearch)
        btnSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sets Tools.backPressedSearchFragment, which showHomeHeader clears later, then
                // toggles the bar and pushes a SearchFragment under the tag "Search".
                Tools.backPressedSearchFragment = true
                openSearchBar()
                replaceFragment("Search", SearchFragment(), Bundle().apply { putString("title", "Search") })
            }
        })
        btnLocation = findViewById(R.id.btnLocation)
        btnLocation.setOnClickListener {
            // The location sheet is sized to the screen height minus 200dp, for example 1920 minus
            // 600 gives 1320 when dpTopx(200f) returns 600. Its callback stores the chosen state's
            // id only when a state object comes back, and closes the sheet either way.
            openBottombar(LocationUpdateView(this, RequestCallback { state ->
                if (state != null) Utilities.saveUserLocation(this, (state as Location.State).state_id)
                closeBottombar()
            }), Utilities.heightPixels - Utilities.dpTopx(this, 200f), RequestCallback { })
        }
        actionbarText = findViewById(R.id.action_bar_text)


        toolbar_inset = findViewById(R.id.toolbar_inset)
        drawerList = findViewById(R.id.drawerList)

        drawerListAdapter = DrawerListAdapter()
        drawerList.adapter = drawerListAdapter
        // The raw list position is passed on; it indexes drawerListItems directly because the
        // adapter reads that same list.
        drawerList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                onDrawerItemClick(position)
            }
        }

        loadHomePage()


        // Refresh the screen metrics whenever the system bars change
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            Utilities.setMetrics(this@HomeActivity)
            if (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0) {
                Utilities.setMetrics(this@HomeActivity)
            }
        }

        // A recreated activity gets the deep link's screen back with its restored fragments.
        if (savedInstanceState == null) initDeeplinkData(intent)

        // Both receivers use LocalBroadcastManager, so only broadcasts sent through it within this
        // process reach them; each registration here is matched by an unregister in onDestroy.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(downloadRec, IntentFilter("celloDownloadIntent"))
        getPermission()
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(notificationRec, IntentFilter("notification_rec"))
    }

    /**
     * Called when a new intent reaches an existing instance of this activity; its deep link is
     * pushed on top of whatever screen is showing, without resetting the back stack.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            initDeeplinkData(intent)
        }
    }

    /**
     * Nothing happens unless both "dp_id" and "dp_type" are non-empty. The type is matched
     * case-insensitively by substring in the order category, detail, product, so "ProductDetail"
     * opens the detail screen, and a type that matches none still reaches the tracking call.
     */
    fun initDeeplinkData(intent: Intent) {
        val dpId = intent.getStringExtra("dp_id")
        val dpType = intent.getStringExtra("dp_type")
        if (dpId == null) {
            return
        }
        if (dpId.length != 0) {
            if (dpType != null) {
                if (dpType.length > 0) {
                    if (dpType.contains("category", true)) {
                        val bundle = Bundle()
                        bundle.putString("title", getString(R.string.app_name))
                        bundle.putBoolean("isOffline", false)
                        bundle.putString("from", "deeplink_cat")
                        bundle.putString("id", dpId)
                        // Category links use the tiles string as back-stack name and mark their
                        // source as "deeplink_cat"; the other two branches use the app name and
                        // "deeplink".
                        replaceFragment(getString(R.string.tiles), ProductListFragment(), bundle)
                    } else if (dpType.contains("detail", true)) {

                        val bundle = Bundle()
                        bundle.putString("title", getString(R.string.app_name))
                        bundle.putBoolean("isOffline", false)
                        bundle.putString("from", "deeplink")
                        bundle.putString("productid", "")
                        bundle.putString("id", dpId)
                        replaceFragment(getString(R.string.app_name), ProductDetailFragment(), bundle)
                    } else if (dpType.contains("product", true)) {
                        val bundle = Bundle()
                        // The product list title comes from an optional "title" extra and falls
                        // back to the app name when that extra is missing or empty.
                        if (intent.getStringExtra("title").isNullOrEmpty()) {
                            bundle.putString("title", getString(R.string.app_name))
                        } else {
                            bundle.putString("title", intent.getStringExtra("title"))
                        }
                        bundle.putBoolean("isOffline", false)
                        bundle.putString("from", "deeplink")
                        bundle.putString("id", dpId)
                        replaceFragment(getString(R.string.app_name), ProductListFragment(), bundle)
                    }
                    // Tracking runs for every non-empty type, including one that opened no screen.
                    Utilities.trackEvent(this, ScreenName.DeeplinkScreen, EventName.ScreenView, dpId, dpType)
                }
            }
        }
    }

    /**
     * Row 0 of the drawer is the fixed Home row that loadDrawerItems puts first; every tapped
     * row, its id included, is read from drawerListItems[position], the displayed row.
     */
    private fun onDrawerItemClick(position: Int) {
        drawerLayout.closeDrawer(GravityCompat.START)
        val selectedPos = position - 1
        if (selectedPos < 0) {
            if (currentFragment() !is HomePageFragment) {
                // Unwinding is bounded by the back-stack size and stops popping once
                // HomePageFragment is on top; with three screens pushed, three immediate pops
                // bring the root back, and showHomeHeader then restores the tall header.
                val count = supportFragmentManager.backStackEntryCount
                for (i in 0 until count) {
                    if (currentFragment() !is HomePageFragment) {
                        getSupportFragmentManager().popBackStackImmediate()
                    }
                }
                showHomeHeader()
            }
        } else {
            // The id doubles as a kind marker. The tvc entry is built with id 0, and a position
            // past the end of drawerListItems also gives 0, so only the "tvc", "news" and "blogs"
            // types are acted on in the zero branch.
            val categoryId: Long
            if (position < drawerListItems.size) {
                categoryId = drawerListItems[position].id
            } else {
                categoryId = 0
            }

            // A non-zero id marks a server category or cms row: categories open the product list
            // with the id passed as a string, and cms rows open their link in WebViewFragment.
            if (categoryId != 0L) {
                if (drawerListItems[position].type!!.equals("category")) {
                    val bundle = Bundle()
                    bundle.putString("title", drawerListItems[position].name)
                    bundle.putBoolean("isOffline", false)
                    bundle.putString("from", "home")
                    bundle.putString("id", categoryId.toString())
                    replaceFragment(getString(R.string.tiles), ProductListFragment(), bundle)
                } else if (drawerListItems[position].type!!.equals("cms")) {
                    val pageTitle = drawerListItems[position].name
                    val pageUrl = drawerListItems[position].link
                    openWebPage(pageTitle, pageUrl)
                } else if (drawerListItems[position].type!!.equals("home")) {
                    if (currentFragment() !is HomePageFragment) {
                        val count = supportFragmentManager.backStackEntryCount
                        for (i in 0 until count) {
                            if (currentFragment() !is HomePageFragment) {
                                getSupportFragmentManager().popBackStackImmediate()
                            }
                        }
                    }
                }
            } else {
                if (drawerListItems[position].type!!.equals("tvc")) {
                    val bundle = Bundle()
                    bundle.putString("title", drawerListItems[position].name)
                    bundle.putBoolean("isOffline", false)
                    bundle.putString("from", "home")
                    // categoryId is always 0 on this branch, so the TVC screen receives "0" as
                    // its id.
                    bundle.putString("id", categoryId.toString())
                    replaceFragment(getString(R.string.tvc), TVCFragment(), bundle)
                } else if (drawerListItems[position].type in arrayOf("news", "blogs")) {
                    val bundle = Bundle()
                    bundle.putString("title", drawerListItems[position].name)
                    bundle.putBoolean("isOffline", false)
                    replaceFragment(drawerListItems[position].name, if (drawerListItems[position].type == "news") NewsFragment() else BlogsFragment(), bundle)
                }
            }
        }

        drawerLayout.closeDrawer(nav_view)
    }

    /**
     * Builds a two-line message ending with Constants.SHARE_APP and offers it through a chooser
     * with the send intent typed as "text/html".
     */
    private fun ShareApp() {
        val msg = StringBuilder()
        msg.append("Download Orbis App:")
        msg.append("\n")
        msg.append(Constants.SHARE_APP)
        val textshare = Intent(Intent.ACTION_SEND)
        textshare.type = "text/html"
        textshare.putExtra(Intent.EXTRA_SUBJECT, "Share App")
        textshare.putExtra(Intent.EXTRA_TEXT, msg.toString())
        textshare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(Intent.createChooser(textshare, "Share App..."))
    }

    /**
     * Signed-in users get a dialog whose checkbox state updateSubscribe sends when Update is
     * pressed; without a user, a long snackbar offers a sign-in action that opens
     * RegisterActivity.
     */
    private fun openSubscribeNewsletter() {
        if (Constants.user != null) {
            val view = layoutInflater.inflate(R.layout.view_subscribe, null)
            val checkbox = view.findViewById<CheckBox>(R.id.checkbox)
            AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setPositiveButton(getString(R.string.update), object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, actionid: Int) {
                    updateSubscribe(checkbox.isChecked)
                    di.dismiss()
                }
            }).setNegativeButton(getString(R.string.cancel)) { di, _ -> di.dismiss() }.setView(view).show()
        } else {
            ShowMessageAction(getString(R.string.not_login_compare), getString(R.string.sign_in), object : RequestCallback {
                override fun result(obj: Any?) {
                    val intent = Intent(this@HomeActivity, RegisterActivity::class.java)
                    startActivity(intent)
                }
            })
        }
    }

    /**
     * Snackbars are anchored to the fragment container, and the action calls back with a null
     * result.
     */
    private fun ShowMessageAction(message: String, action: String, callback: RequestCallback) {
        Snackbar.make(container, message, Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setAction(action, View.OnClickListener { callback.result(null) }).show()
    }

    private fun updateSubscribe(isSubscribed: Boolean) {
        val post = HashMap<String, String?>()
        // The checkbox maps to status "1" or "0"; the server's reply or error text is shown in a
        // short snackbar, and a cancelled call shows nothing.
        post["status"] = if (isSubscribed) "1" else "0"
        ApiUtils().callService(this, APIServices.ServiceType.SUBSCRIBE, post, object : ServiceCallback {
            override fun success(url: String, result: Any, msg: String) {
                ShowMessage(result.toString())
            }

            override fun fail(url: String, msg: String) {
                ShowMessage(msg)
            }

            override fun cancel() {

            }
        })
    }

    /**
     * Reuses ProductListFragment with from "wishlist" for a signed-in user; without a user it
     * opens RegisterActivity instead.
     */
    private fun openWishlist() {
        if (Constants.user != null) {
            val bundle = Bundle()
            bundle.putString("title", getString(R.string.wishlist))
            bundle.putBoolean("isOffline", false)
            bundle.putString("from", "wishlist")
            replaceFragment(getString(R.string.wishlist), ProductListFragment(), bundle)
        } else {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    /**
     * Posts an empty map to REQUEST_QUOTE for a signed-in user and shows the reply in a dialog
     * titled with the request_quote string; failures go to a snackbar.
     */
    private fun requestAQuote() {
        if (Constants.user != null) {
            ApiUtils().callService(this, APIServices.ServiceType.REQUEST_QUOTE, HashMap<String, String?>(), object : ServiceCallback {
                override fun success(url: String, result: Any, msg: String) {
                    ShowMessageDialog(getString(R.string.request_quote), result.toString())
                }

                override fun fail(url: String, msg: String) {
                    ShowMessage(msg)
                }

                override fun cancel() {

                }
            })
        } else {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    /**
     * Uses the framework android.app.AlertDialog, while the other dialogs here use the support
     * AlertDialog.
     */
    private fun ShowMessageDialog(title: String, message: String) {
        android.app.AlertDialog.Builder(this).setMessage(message).setTitle(title).setPositiveButton(getString(R.string.ok)) { di, _ -> di.dismiss() }.show()
    }

    private fun ShowMessage(message: String) {
        Snackbar.make(container, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * The about and contact pages both load a fixed address in WebViewFragment through the "url"
     * argument.
     */
    private fun openAboutUsForm() {
        val bundle = Bundle()
        bundle.putString("title", getString(R.string.about_us))
        bundle.putBoolean("isOffline", false)
        bundle.putString("url", "https://orbis.example/about")
        replaceFragment(getString(R.string.about_us), WebViewFragment(), bundle)
    }

    /**
     * Used by cms drawer rows; the title is also the fragment tag and back-stack name, so two
     * pages with the same title share one tag.
     */
    private fun openWebPage(title: String, url: String) {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putBoolean("isOffline", false)
        bundle.putString("url", url)
        replaceFragment(title, WebViewFragment(), bundle)
    }

    private fun openContactUsForm() {
        val bundle = Bundle()
        bundle.putString("title", getString(R.string.contact_us))
        bundle.putBoolean("isOffline", false)
        bundle.putString("url", "https://orbis.example/contact")
        replaceFragment(getString(R.string.contact_us), WebViewFragment(), bundle)
    }

    private fun openDealerLocator() {
        val bundle = Bundle()
        bundle.putString("title", getString(R.string.where_to_buy))
        replaceFragment(getString(R.string.where_to_buy), DealerLocatorFragment(), bundle)
    }

    /**
     * Sends an empty post map to the NAVIGATION service with this activity as callback, so the
     * reply is parsed in success, or the saved copy in fail, and either path ends in
     * loadDrawerItems. setAsync(false) and setCanCancel(false) are applied before the call.
     */
    private fun loadDrawerData() {
        val postMap = HashMap<String, String?>()
        ApiUtils().setAsync(false).setCanCancel(false).callService(this, APIServices.ServiceType.NAVIGATION, postMap, this)
    }

    /**
     * Rebuilds the rows from drawerItemList: clears them, adds the fixed Home row with id 1 and a
     * separator, then copies each non-social entry in order. Social entries never become rows; an
     * exact, case-sensitive name match stores their link in the Constants URL that onClick opens,
     * and other social names are skipped. Example: entries [category A, social Facebook, cms B]
     * give rows Home, A, B and set Constants.FACEBOOK_URL.
     */
    private fun loadDrawerItems() {
        drawerListItems.clear()
        drawerListItems.add(DrawerItem().setId(1).setName(getString(R.string.home)).setImageRes(R.mipmap.ic_launcher).setType("home").setSeparatorLine("yes"))

        for (i in drawerItemList.indices) {
            if (!drawerItemList[i].type!!.equals("social_links")) {
                drawerListItems.add(DrawerItem().setId(drawerItemList[i].id).setName(drawerItemList[i].name).setImageRes(R.mipmap.ic_launcher).setLink(drawerItemList[i].link).setType(drawerItemList[i].type).setSeparatorLine(drawerItemList[i].separatorLine))
            } else {

                if (drawerItemList[i].name.equals("Facebook")) {
                    Constants.FACEBOOK_URL = drawerItemList[i].link;
                } else if (drawerItemList[i].name.equals("Twitter")) {
                    Constants.TWITTER_URL = drawerItemList[i].link;
                } else if (drawerItemList[i].name.equals("Linkedin")) {
                    Constants.LINKEDIN_URL = drawerItemList[i].link;
                } else if (drawerItemList[i].name.equals("Instagram")) {
                    Constants.INSTAGRAM_URL = drawerItemList[i].link;
                } else if (drawerItemList[i].name.equals("Youtube")) {
                    Constants.YOUTUBE_URL = drawerItemList[i].link;
                }
            }
        }

        // The adapter reads drawerListItems live, so this notify is what makes the new rows
        // appear. The sign-in, sign-out, profile and compare views are switched by Constants.user
        // in the same pass, which is why onResume and sign-out call this method too.
        drawerListAdapter.notifyDataSetChanged()
        val user = Constants.user
        findViewById<View>(R.id.sign_in).visibility = if (user == null) View.VISIBLE else View.GONE
        findViewById<View>(R.id.sign_out).visibility = if (user == null) View.GONE else View.VISIBLE
        findViewById<View>(R.id.profile).visibility = if (user == null) View.GONE else View.VISIBLE
        findViewById<View>(R.id.compare).visibility = if (user == null) View.GONE else View.VISIBLE

        // The footer social buttons are bound to this activity on every rebuild; binding the same
        // listener again changes nothing.
        findViewById<View>(R.id.footer_view).findViewById<View>(R.id.facebook).setOnClickListener(this)
        findViewById<View>(R.id.footer_view).findViewById<View>(R.id.twitter).setOnClickListener(this)
        findViewById<View>(R.id.footer_view).findViewById<View>(R.id.linkedin).setOnClickListener(this)
        findViewById<View>(R.id.footer_view).findViewById<View>(R.id.instagram).setOnClickListener(this)
        findViewById<View>(R.id.footer_view).findViewById<View>(R.id.youtube).setOnClickListener(this)
    }

    /**
     * Rebuilding here picks up any change to Constants.user made while the activity was away,
     * using the drawerItemList already parsed instead of sending a new request.
     */
    override fun onResume() {
        super.onResume()
        loadDrawerItems()
        System.out.println("onResume Home Called")

    }

    override fun onRestart() {
        super.onRestart()
        System.out.println("onRestart Home Called")

    }

    override fun onStart() {
        super.onStart()
        System.out.println("onStart Home Called")

    }

    override fun onStop() {
        super.onStop()
        System.out.println("onStop Home Called")

    }

    override fun onPause() {
        super.onPause()
        System.out.println("onPause Home Called")

    }

    /**
     * Clears the running flag set in onCreate and unregisters both receivers registered there.
     */
    override fun onDestroy() {
        super.onDestroy()
        Constants.isAppRunning = false
        System.out.println("onDestroy Home Called")
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(notificationRec)
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(downloadRec)
    }

    /**
     * The home page is added without addToBackStack, so popping the back stack never removes it.
     * onBackPressed relies on this to treat HomePageFragment as the root. A recreated activity
     * finds it among its restored fragments and adds no second one.
     */
    fun loadHomePage() {
        if (fragmentManager != null && fragmentManager.findFragmentByTag("HomePage") == null) {
            val fragment = HomePageFragment()
            fragmentManager.beginTransaction().add(R.id.container, fragment, "HomePage").commit()
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, productlistDrawer)
        }
    }

    /**
     * The title becomes both the fragment tag and the back-stack name, which lets the bell find
     * its screen by tag and pop back to it by name. Arguments are attached before commit. Each
     * push also locks and closes the filter drawer and closes the sort sheet and the search bar,
     * so no overlay stays over the new screen.
     */
    fun replaceFragment(title: String?, fragment: Fragment?, bundle: Bundle?) {
        if (fragmentManager != null) {
            fragment?.arguments = bundle
            fragmentManager.beginTransaction().replace(R.id.container, fragment!!, title).addToBackStack(title).commit()
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, productlistDrawer)
        closeFilterDrawer()
        closeSortDrawer()
        closeSearchBar()
    }

    /**
     * DrawerLayout lets code open a drawer that is locked closed, so this works even though the
     * filter drawer stays locked.
     */
    fun openFilterDrawer() {
        drawerLayout.openDrawer(productlistDrawer)
    }

    fun closeFilterDrawer() {
        if (drawerLayout.isDrawerOpen(productlistDrawer)) {
            drawerLayout.closeDrawer(productlistDrawer)
        }
    }

    /**
     * Rebinds the cancel button and the list on each call and wraps the caller's callback, so a
     * choice is reported first and the sheet closes afterwards. The sheet starts 250dp below its
     * resting place and slides to y 0 over 500 ms.
     */
    fun openSortDrawer(sortList: ArrayList<FilterView.FilterValue>, callback: RequestCallback) {
        sortView.findViewById<View>(R.id.btnCancel).setOnClickListener { closeSortDrawer() }
        sortView.findViewById<ListView>(R.id.sortList).adapter = SortAdapter(sortList, this@HomeActivity, object : RequestCallback {
            override fun result(obj: Any?) {
                callback.result(obj)
                closeSortDrawer()
            }
        })
        sortView.visibility = View.VISIBLE
        sortView.findViewById<View>(R.id.sortViewLay).y = Utilities.dpTopx(this, 250f).toFloat()
        // A view's animate() returns the same animator each time, so setListener(null) is needed:
        // without it the hide-on-end listener left by closeSortDrawer would hide the sheet as soon
        // as it finished opening.
        sortView.findViewById<View>(R.id.sortViewLay).animate().y(0f).setDuration(500).setListener(null)
    }

    /**
     * Acts only while the sheet is visible; it stays VISIBLE until the slide-out ends and then
     * goes GONE. The listener also implements Animation.AnimationListener, but the view's animator
     * calls only the Animator callbacks.
     */
    fun closeSortDrawer() {
        if (sortView.visibility == View.VISIBLE) {
            sortView.findViewById<View>(R.id.sortViewLay).animate().y(Utilities.dpTopx(this, 250f).toFloat()).setDuration(500).setListener(object : Animator.AnimatorListener, Animation.AnimationListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    sortView.visibility = View.GONE
                }

                override fun onAnimationEnd(animation: Animation?) {
                    sortView.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })
        }
    }

    /**
     * A tap on the bottombar view itself, outside any child that takes the click, closes the
     * sheet.
     */
    private fun initBottombar() {
        bottombar = findViewById(R.id.bottombar)
        bottombar.setOnClickListener { closeBottombar() }
    }

    /**
     * Replaces any earlier content and sizes the new view to the given height, plus 65 when the
     * hide-navigation flag is set, then slides the sheet from y = heightPixels up to y = height
     * over 300 ms. Example: heights 1320 with navigation hidden gives 1385 for both the view
     * height and the final y.
     */
    fun openBottombar(view: View, heights: Int, callback: RequestCallback) {
        var height = heights
        val decorView = window.decorView
        if (decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0) {
            height += 65
        }

        bottombar.findViewById<FrameLayout>(R.id.bottombarContainer).removeAllViews()
        bottombar.findViewById<FrameLayout>(R.id.bottombarContainer).addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        bottombar.visibility = View.VISIBLE
        bottombar.findViewById<View>(R.id.bottombarLay).y = Utilities.heightPixels.toFloat()
        // Clearing the listener keeps closeBottombar's hide-on-end listener, left on the shared
        // animator, from hiding the sheet right after it opens.
        bottombar.findViewById<View>(R.id.bottombarLay).animate().y(height.toFloat()).setDuration(300).setListener(null)
    }

    /**
     * Does nothing when the bar is already hidden; otherwise it slides the sheet down to y =
     * heightPixels and hides the bar once that animation ends.
     */
    fun closeBottombar() {
        if (bottombar.visibility == View.VISIBLE) {
            bottombar.findViewById<View>(R.id.bottombarLay).animate().y(Utilities.heightPixels.toFloat()).setDuration(300).setListener(object : Animator.AnimatorListener, Animation.AnimationListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    bottombar.visibility = View.GONE
                }

                override fun onAnimationEnd(animation: Animation?) {
                    bottombar.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })
        }
    }

    /**
     * Unlike replaceFragment, this adds over the current fragment with no back-stack entry and
     * closes no overlays, so popping the back stack does not remove it.
     */
    fun addFragment(title: String?, fragment: Fragment?, bundle: Bundle?) {
        if (fragmentManager != null) {
            fragment?.arguments = bundle
            fragmentManager
                    .beginTransaction()
                    .add(R.id.container, fragment!!, title)
                    .commit()
        }
    }

    /**
     * findFragmentById returns the fragment most recently added to the container, which Back, the
     * drawer and moveToHome treat as the visible screen.
     */
    fun currentFragment(): Fragment? {
        return if (fragmentManager != null) {
            fragmentManager.findFragmentById(R.id.container)
        } else null
    }

    /**
     * Home layout: a 180dp app bar with the tab background, the home header and its container
     * shown, the title text hidden and the drawer enabled. The three action bar methods differ
     * only in these views, the bar height and the drawer state.
     */
    @SuppressLint("NewApi")
    fun HomeActionbar() {
        actionbarText.visibility = View.GONE
        actionbarhome.visibility = View.VISIBLE
        actionbar_container.visibility = View.VISIBLE
        app_bar_lay.setBackgroundResource(R.drawable.tab_background)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.dpTopx(this, 180f))
        app_bar_lay.layoutParams = params
        setDrawerState(true)
    }

    /**
     * Inner-screen layout at 56dp that keeps the home header visible but hides its container, and
     * switches the navigation icon to back mode.
     */
    @SuppressLint("NewApi")
    fun InsideActionbar(title: String?) {
        actionbarText.visibility = View.GONE
        actionbarhome.visibility = View.VISIBLE
        actionbar_container.visibility = View.GONE
        app_bar_lay.setBackgroundResource(R.drawable.action_bar_bg)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.dpTopx(this, 56f))
        app_bar_lay.layoutParams = params
        setDrawerState(false)
    }

    /**
     * Shows the title as plain text, padded 50 pixels on the right, in place of the home header,
     * with the navigation icon in back mode.
     */
    @SuppressLint("NewApi")
    fun NewInsideActionbar(title: String?) {
        actionbarText.visibility = View.VISIBLE
        actionbarText.setPadding(0, 0, 50, 0)
        actionbarText.text = title
        actionbarhome.visibility = View.GONE
        actionbar_container.visibility = View.GONE
        app_bar_lay.setBackgroundResource(R.drawable.action_bar_bg)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.dpTopx(this, 56f))
        app_bar_lay.layoutParams = params
        setDrawerState(false)
    }

    fun showToolbarPadding(show: Boolean) {
        if (show) {
            toolbar_inset.visibility = View.VISIBLE
        } else {
            toolbar_inset.visibility = View.GONE
        }
    }

    // When enabled the start drawer is unlocked and toggled by the navigation icon, otherwise it is locked and the icon goes back
    fun setDrawerState(isEnabled: Boolean) {
        // backLabel shows only in back mode. The navigation click listener is replaced on each
        // call, so the last mode set decides whether the icon toggles the drawer or acts as Back.
        findViewById<View>(R.id.backLabel).visibility = if (isEnabled) View.GONE else View.VISIBLE
        if (isEnabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START)
            actionbarDrawerToggle.setDrawerIndicatorEnabled(true)
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START)
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START)
                    }
                }
            })
            actionbarDrawerToggle.syncState()
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START)
            actionbarDrawerToggle.setDrawerIndicatorEnabled(false)
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onBackPressed()
                }
            })
            // The back icon is set on the toggle before syncState, so it shows in place of the
            // disabled drawer indicator.
            actionbarDrawerToggle.setHomeAsUpIndicator(R.drawable.back_icon)
            actionbarDrawerToggle.syncState()
        }
    }

    /**
     * Handles drawer menu views, footer social buttons and the sort overlay by id; the nav drawer
     * is closed after any id, matched or not. A null view throws before reaching that close.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            when (view.getId()) {
                R.id.compare -> {
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.compare_list))
                    bundle.putBoolean("isOffline", false)
                    replaceFragment(getString(R.string.compare_list), CompareFragment(), bundle)
                }
                R.id.where_to_buy -> {
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.where_to_buy))
                    bundle.putBoolean("isOffline", false)
                    replaceFragment(getString(R.string.where_to_buy), DealerLocatorFragment(), bundle)
                }
                R.id.sortView -> closeSortDrawer()
                R.id.request_a_quote -> {
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.my_quotes))
                    bundle.putBoolean("isOffline", false)
                    replaceFragment(getString(R.string.my_quotes), RequestQuoteFragment(), bundle)
                }
                R.id.wishlist -> openWishlist()
                R.id.profile -> {
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.profile))
                    bundle.putBoolean("isOffline", false)
                    replaceFragment(getString(R.string.profile), EditProfileFragment(), bundle)
                }
                R.id.sign_out -> {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(getString(R.string.log_out))
                    builder.setMessage(getString(R.string.log_out_msg))
                    // Order matters: logoutUser and the login_type check read Constants.user
                    // before it is cleared, since the !! reads would throw once it is null. Only a
                    // login_type equal to "fb", ignoring case, also logs out of the Facebook SDK;
                    // then the drawer is rebuilt for a guest and the stack unwinds to home.
                    builder.setPositiveButton(getString(R.string.yes)) { di, i ->
                        Utilities.logoutUser(this@HomeActivity, Constants.user)
                        if (Constants.user!!.login_type != null) {
                            if (Constants.user!!.login_type!!.equals("fb", ignoreCase = true)) {
                                LoginManager.getInstance().logOut()
                            }
                        }
                        Constants.user = null
                        loadDrawerItems()
                        di.dismiss()
                        moveToHome()
                    }
                    builder.setNegativeButton(getString(R.string.no)) { di, _ -> di.dismiss() }
                    builder.show()
                }
                R.id.sign_in -> {
                    startActivity(Intent(this, RegisterActivity::class.java))
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                // Each social button opens the Constants URL that loadDrawerItems took from the
                // navigation reply, through a chooser, and logs a SocialMedia event whose label
                // names the network.
                R.id.facebook -> {
                    val facebook = Intent(Intent.ACTION_VIEW)
                    facebook.data = Uri.parse(Constants.FACEBOOK_URL)
                    facebook.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(Intent.createChooser(facebook, "Open"))
                    Utilities.trackEvent(this, ScreenName.SocialMedia, EventName.ScreenView, "", "facebook")
                }
                R.id.twitter -> {
                    val twitter = Intent(Intent.ACTION_VIEW)
                    twitter.data = Uri.parse(Constants.TWITTER_URL)
                    twitter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(Intent.createChooser(twitter, "Open"))
                    Utilities.trackEvent(this, ScreenName.SocialMedia, EventName.ScreenView, "", "twitter")
                }
                R.id.linkedin -> {
                    val linkedIn = Intent(Intent.ACTION_VIEW)
                    linkedIn.data = Uri.parse(Constants.LINKEDIN_URL)
                    linkedIn.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(Intent.createChooser(linkedIn, "Open"))
                    Utilities.trackEvent(this, ScreenName.SocialMedia, EventName.ScreenView, "", "linkedIn")
                }
                R.id.instagram -> {
                    val instagram = Intent(Intent.ACTION_VIEW)
                    instagram.data = Uri.parse(Constants.INSTAGRAM_URL)
                    instagram.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(Intent.createChooser(instagram, "Open"))
                    Utilities.trackEvent(this, ScreenName.SocialMedia, EventName.ScreenView, "", "instagram")
                }
                R.id.youtube -> {
                    val youtube = Intent(Intent.ACTION_VIEW)
                    youtube.data = Uri.parse(Constants.YOUTUBE_URL)
                    youtube.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(Intent.createChooser(youtube, "Open"))
                    Utilities.trackEvent(this, ScreenName.SocialMedia, EventName.ScreenView, "", "youTube")
                }
            }
        } else {
            throw NullPointerException()
        }

        drawerLayout.closeDrawer(nav_view)
    }

    /**
     * Same bounded unwinding as the drawer's Home row, but it leaves the header as it is.
     */
    private fun moveToHome() {
        if (currentFragment() !is HomePageFragment) {
            val count = supportFragmentManager.backStackEntryCount
            for (i in 0 until count) {
                if (currentFragment() !is HomePageFragment) {
                    getSupportFragmentManager().popBackStackImmediate()
                }
            }
        }
    }

    /**
     * Back closes one thing at a time in this order: navigation drawer, filter drawer, sort sheet,
     * bottom bar; only when none is open does it close the search bar and act on the fragments. On
     * the home root it asks before leaving, warning instead when Constants.downloadQueue holds
     * entries; elsewhere it pops one entry. Any exception, including a null downloadQueue at the
     * !!, falls back to the default Activity handling.
     */
    override fun onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(nav_view)) {
                drawerLayout.closeDrawer(nav_view)
            } else if (drawerLayout.isDrawerOpen(productlistDrawer)) {
                closeFilterDrawer()
            } else if (sortView.visibility == View.VISIBLE) {
                closeSortDrawer()
            } else if (bottombar.visibility == View.VISIBLE) {
                closeBottombar()
            } else {
                closeSearchBar()
                val currentFragment = currentFragment()
                if (currentFragment is ProductListFragment) {
                    // Leaving a product list clears Constants.productDetails.
                    Constants.productDetails = false
                }
                if (currentFragment is HomePageFragment) {
                    if (Constants.downloadQueue!!.size > 0) {
                        ShowDownloadStopDialog()
                    } else {
                        ShowExitDialog()
                    }
                } else {
                    // The pop is immediate, so the currentFragment check right after sees the
                    // screen that was uncovered, and the home header is restored only when that
                    // screen is the root.
                    fragmentManager.popBackStackImmediate()
                    if (currentFragment() is HomePageFragment) {
                        showHomeHeader()
                    }
                }
            }
        } catch (ex: Exception) {
            super.onBackPressed()
        }

    }

    /**
     * Landing on the home page, after Back or the drawer's Home row, restores the tall home header,
     * clears the per-screen flags, and repaints the tab indicator to match isCategory.
     */
    private fun showHomeHeader() {
        HomeActionbar()
        Tools.backPressedNotificationFragment = false
        Tools.backPressedSearchFragment = false
        Constants.productDetails = false
        // setDimensions has an empty body, so only the colours change: red for the active tab's
        // line and the fixed parsed colour for the other.
        if (isCategory) {
            categoryContainer.findViewById<LinearLayout>(R.id.category_line).setBackgroundColor(Color.RED)
            catelogueContainer.findViewById<LinearLayout>(R.id.catalog_line).setBackgroundColor(Color.parseColor("#FFE2DDDD"))
            setDimensions(categoryContainer.findViewById<LinearLayout>(R.id.category_line), 2)
            setDimensions(catelogueContainer.findViewById<LinearLayout>(R.id.catalog_line), 1)
        } else {
            catelogueContainer.findViewById<LinearLayout>(R.id.catalog_line).setBackgroundColor(Color.RED)
            categoryContainer.findViewById<LinearLayout>(R.id.category_line).setBackgroundColor(Color.parseColor("#FFE2DDDD"))
            setDimensions(categoryContainer.findViewById<LinearLayout>(R.id.category_line), 1)
            setDimensions(catelogueContainer.findViewById<LinearLayout>(R.id.catalog_line), 2)
        }
    }

    private fun ShowExitDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.exit))
        builder.setMessage(getString(R.string.exit_msg))
        // super@HomeActivity skips this class's override and runs the default back handling
        // directly.
        builder.setPositiveButton(getString(R.string.yes)) { dialog, which -> super@HomeActivity.onBackPressed() }
        builder.setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    private fun ShowDownloadStopDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.warning))
        builder.setMessage(getString(R.string.download_progress_msg))
        // Confirming runs the default back handling first, then cancels each queued download while
        // walking a copy of the list, so changes to downloadList during the loop do not alter
        // which entries are visited, and finally empties the list.
        builder.setPositiveButton(getString(R.string.yes)) { dialog, which ->
            super@HomeActivity.onBackPressed()
            for (downloadLib in Constants.downloadQueue!!.downloadList.toList()) {
                downloadLib.cancelDownload()
            }
            Constants.downloadQueue!!.downloadList!!.clear()
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    private fun ShowMsgDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Only a JSONObject result is parsed: it is copied through its string, passed to
     * Utilities.saveNavigationBar, and walked section by section, appending entries to
     * drawerItemList in response order before loadDrawerItems rebuilds the rows. Any exception,
     * such as a missing key for getString or an "items" value that is not an array, stops parsing;
     * entries appended before it stay in drawerItemList, but loadDrawerItems is not called.
     */
    override fun success(url: String, result: Any, msg: String) {
        if (result is JSONObject) {
            try {
                val jsonData = JSONObject(result.toString())
                Utilities.saveNavigationBar(this, jsonData)
                val sectionsObj = jsonData.get("sections") as JSONArray
                run {
                    var i = 0
                    val sectionsObjLength = sectionsObj.length()
                    while (i < sectionsObjLength) {
                        if (sectionsObj.getJSONObject(i).getString("type").equals("category")) {
                            val items = sectionsObj.getJSONObject(i).opt("items") as JSONArray
                            run {
                                var j = 0
                                val itemsLength = items.length()
                                while (j < itemsLength) {
                                    // Only the last item of each category section gets a
                                    // separator; for items A, B, C, only C is marked, so the line
                                    // falls after the last category of that section.
                                    if (j == items.length() - 1) {
                                        drawerItemList.add(DrawerItem().setId(items.optJSONObject(j).getLong("id")).setName(items.optJSONObject(j).getString("name")).setImageRes(R.mipmap.ic_launcher).setType("category").setSeparatorLine("yes"))
                                    } else {
                                        drawerItemList.add(DrawerItem().setId(items.optJSONObject(j).getLong("id")).setName(items.optJSONObject(j).getString("name")).setImageRes(R.mipmap.ic_launcher).setType("category"))
                                    }
                                    j++
                                }
                            }
                        }
                        if (sectionsObj.getJSONObject(i).getString("type") in arrayOf("tvc", "news", "blogs")) {
                            // A tvc, news or blogs section carries a plain string in "items", which
                            // becomes the row name. Id 0 sends onDrawerItemClick to its type check.
                            drawerItemList.add(DrawerItem().setId(0).setName(sectionsObj.getJSONObject(i).getString("items")).setImageRes(R.mipmap.ic_launcher).setType(sectionsObj.getJSONObject(i).getString("type")))
                        }
                        // cms items keep their "url" as the row link, which onDrawerItemClick
                        // opens in WebViewFragment.
                        if (sectionsObj.getJSONObject(i).getString("type").equals("cms")) {
                            val items = sectionsObj.getJSONObject(i).opt("items") as JSONArray
                            run {
                                var j = 0
                                val itemsLength = items.length()
                                while (j < itemsLength) {
                                    drawerItemList.add(DrawerItem().setId(items.optJSONObject(j).getLong("id")).setName(items.optJSONObject(j).getString("name")).setImageRes(R.mipmap.ic_launcher).setLink(items.optJSONObject(j).getString("url")).setType("cms"))
                                    j++
                                }
                            }
                        }

                        // Social links are stored in drawerItemList like the other entries, but
                        // loadDrawerItems turns them into Constants URLs instead of rows.
                        if (sectionsObj.getJSONObject(i).getString("type").equals("social_links")) {
                            val items = sectionsObj.getJSONObject(i).opt("items") as JSONArray
                            run {
                                var j = 0
                                val itemsLength = items.length()
                                while (j < itemsLength) {
                                    drawerItemList.add(DrawerItem().setId(items.optJSONObject(j).getLong("id")).setName(items.optJSONObject(j).getString("name")).setImageRes(R.mipmap.ic_launcher).setLink(items.optJSONObject(j).getString("url")).setType("social_links"))
                                    j++
                                }
                            }
                        }
                        i++
                    }
                }
                loadDrawerItems()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    /**
     * After a failed request the drawer is built from the JSON returned by
     * Utilities.getNavigationBar, which is saved again unchanged. Category, tvc, news, blogs and
     * cms sections are read as in success, but social_links sections are not, so the Constants
     * social URLs keep whatever values they already hold. A parse failure is printed and
     * loadDrawerItems is not called.
     */
    override fun fail(url: String, msg: String) {
        try {
            val jsonData = JSONObject(Utilities.getNavigationBar(this))
            Utilities.saveNavigationBar(this, jsonData)
            val sectionsObj = jsonData.get("sections") as JSONArray
            run {
                var i = 0
                val sectionsObjLength = sectionsObj.length()
                while (i < sectionsObjLength) {
                    if (sectionsObj.getJSONObject(i).getString("type").equals("category")) {
                        val items = sectionsObj.getJSONObject(i).opt("items") as JSONArray
                        run {
                            var j = 0
                            val itemsLength = items.length()
                            while (j < itemsLength) {
                                drawerItemList.add(DrawerItem().setId(items.optJSONObject(j).getLong("id")).setName(items.optJSONObject(j).getString("name")).setImageRes(R.mipmap.ic_launcher).setType("category"))
                                j++
                            }
                        }
                    }
                    if (sectionsObj.getJSONObject(i).getString("type") in arrayOf("tvc", "news", "blogs")) {
                        drawerItemList.add(DrawerItem().setId(0).setName(sectionsObj.getJSONObject(i).getString("items")).setImageRes(R.mipmap.ic_launcher).setType(sectionsObj.getJSONObject(i).getString("type")))
                    }
                    if (sectionsObj.getJSONObject(i).getString("type").equals("cms")) {
                        val items = sectionsObj.getJSONObject(i).opt("items") as JSONArray
                        run {
                            var j = 0
                            val itemsLength = items.length()
                            while (j < itemsLength) {
                                drawerItemList.add(DrawerItem().setId(items.optJSONObject(j).getLong("id")).setName(items.optJSONObject(j).getString("name")).setImageRes(R.mipmap.ic_launcher).setLink(items.optJSONObject(j).getString("url")).setType("cms"))
                                j++
                            }
                        }
                    }
                    i++
                }
            }
            loadDrawerItems()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun cancel() {

    }

    /**
     * Consuming every menu item stops the default option handling; the toolbar's navigation icon
     * is handled by the listener that setDrawerState installs.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return true
    }

    // Kept as a hook for the tab indicator lines; sizes are currently left as laid out
    fun setDimensions(view: View, height: Int) {
    }

    /**
     * Inner class, so it reads the activity's drawerListItems live; getItemId returns each row's
     * own id, 1 for Home. getView inflates a new row on each call without reusing convertView, and
     * shows the separator only when separatorLine is exactly "yes".
     */
    inner class DrawerListAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return drawerListItems.size
        }

        override fun getItem(position: Int): Any {
            return drawerListItems[position]
        }

        override fun getItemId(position: Int): Long {
            return drawerListItems[position].id
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val itemView = layoutInflater.inflate(R.layout.view_drawer_listitem, null)
            val drawerItem = drawerListItems[position]
            itemView.findViewById<ImageView>(R.id.drawer_icon).setImageResource(drawerItem.imageRes)
            itemView.findViewById<CustomLightTextView>(R.id.drawer_text).setText(drawerItem.name)
            if (drawerItem.separatorLine!!.equals("yes")) {
                itemView.findViewById<View>(R.id.separatorLine).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.separatorLine).visibility = View.GONE
            }
            return itemView
        }
    }

    /**
     * Request code Constants.REQUEST_PERMISSION ties this request to onRequestPermissionsResult. Nothing is requested when
     * every permission is already granted.
     */
    private fun getPermission() {
        val permissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
        val deniedPermissions = checkPermission(this, permissions)
        if (deniedPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, deniedPermissions, Constants.REQUEST_PERMISSION)
        }
    }

    /**
     * The result lists only the permissions still denied. Each call increments permissionRequestCount, which
     * onRequestPermissionsResult uses to limit retries.
     */
    fun checkPermission(activity: Activity, permissions: Array<String>): Array<String> {
        permissionRequestCount++
        val listPermissionsNeeded = ArrayList<String>()
        for (permission in permissions) {
            val status = ActivityCompat.checkSelfPermission(this, permission)
            if (status == PackageManager.PERMISSION_DENIED) {
                listPermissionsNeeded.add(permission)
            }
        }
        return listPermissionsNeeded.toTypedArray()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Constants.REQUEST_PERMISSION) {
            val sdkVersion = Build.VERSION.SDK_INT
        }
        // The first denied result ends the loop. The retry dialog appears only while permissionRequestCount is at
        // most 1, so after one retry a second denial shows nothing. Choosing Cancel finishes the
        // activity.
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                if (permissionRequestCount <= 1) {
                    AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage("Please allow the required permissions").setCancelable(false).setPositiveButton("Ok", DialogInterface.OnClickListener { di, _ ->
                        getPermission()
                        di.dismiss()
                    }).setNegativeButton("Cancel", DialogInterface.OnClickListener { di, i1 ->

                        finish()
                    }).show()
                }
                return
            }

        }
    }

    /**
     * Nested rather than inner, so it gets its list and context as arguments. Ids are positions;
     * each row is 50dp tall, shows the selected or unselected drawable from isSelected, and hands
     * its FilterValue to the callback on tap, after which openSortDrawer's wrapper closes the
     * sheet.
     */
    class SortAdapter(private var list: ArrayList<FilterView.FilterValue>, private var context: Context, private var callback: RequestCallback) : BaseAdapter() {

        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.view_filter_value_item, null)
            view.findViewById<TextView>(R.id.value).text = list[position].label
            if (list[position].isSelected) {
                view.findViewById<ImageView>(R.id.selectedIndicator).setImageResource(R.drawable.selected)
            } else {
                view.findViewById<ImageView>(R.id.selectedIndicator).setImageResource(R.drawable.unselected)
            }
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 50f))

            view.setOnClickListener { callback.result(list[position]) }
            return view
        }


    }

    /**
     * Works as a toggle: a GONE bar is shown, grown horizontally from the search button's x
     * position over 300 ms and emptied of text, while a visible bar is closed instead.
     */
    fun openSearchBar() {
        if (search_bar.visibility == View.GONE) {
            search_bar.visibility = View.VISIBLE
            search_bar.pivotX = btnSearch.x
            // setListener(null) drops the hide-on-end listener that closeSearchBar leaves on the
            // shared animator, which would otherwise hide the bar as soon as it opened.
            search_bar.animate().scaleX(1f).setDuration(300).setInterpolator(LinearInterpolator()).setListener(null).start()
            txtSearch.setText("")
        } else {
            closeSearchBar()
        }
    }

    /**
     * Shrinks the bar to zero width around the search button's x position and hides it when the
     * animation ends. It runs even when the bar is already hidden, and replaceFragment and
     * onBackPressed call it whatever the bar's state.
     */
    fun closeSearchBar() {
        search_bar.pivotX = btnSearch.x
        search_bar.animate().scaleX(0f).setDuration(300).setInterpolator(LinearInterpolator()).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                search_bar.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {}
        })
    }

    /**
     * The term serves as title, fragment tag, back-stack name and "term" argument of a
     * ProductListFragment opened with from "search"; the search is also logged as a SearchTerm
     * event under the home screen name.
     */
    fun performSearch(term: String) {
        val bundle = Bundle()
        bundle.putString("title", term)
        bundle.putBoolean("isOffline", false)
        bundle.putString("from", "search")
        bundle.putString("term", term)
        replaceFragment(term, ProductListFragment(), bundle)
        Utilities.trackEvent(this, ScreenName.HomeScreen, EventName.SearchTerm, "", term)
    }

}
