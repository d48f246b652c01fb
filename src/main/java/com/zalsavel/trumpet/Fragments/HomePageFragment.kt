/*
 * Builds the home screen from a HomePage model: onCreate reads the cached page, and the HOME_PAGE
 * reply replaces it and is cached again. designLay clears one vertical container and refills it
 * with a top banner slider, the page sections in the order the page lists them, and a footer. The
 * tab recorded in HomeActivity.isCategory decides whether the first category section shows
 * categories or catalogues. Views are found only in onCreateView, so isLoaded gates every draw
 * that can start earlier. Taps on banners, items, view-all buttons and the option bar open other
 * fragments through HomeActivity.replaceFragment, a web view or the browser.
 */
package com.zalsavel.trumpet.Fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.zalsavel.trumpet.Analytics.EventName
import com.zalsavel.trumpet.Analytics.ScreenName
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.Catalogue
import com.zalsavel.trumpet.Pojo.Category
import com.zalsavel.trumpet.Pojo.HomePage
import com.zalsavel.trumpet.Pojo.OnItemClick
import com.zalsavel.trumpet.Pojo.OptionItem
import com.zalsavel.trumpet.Pojo.Product
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Constants
import com.zalsavel.trumpet.Utilities.Tools
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.BannerSliderView
import com.zalsavel.trumpet.Views.CustomButton
import com.zalsavel.trumpet.Views.CustomTextView
import com.zalsavel.trumpet.Views.OptionSliderView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.zalsavel.trumpet.adapters.ItemOnClick
import com.zalsavel.trumpet.adapters.RecyclerAdapter
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

/**
 * Home screen: draws banners, sections and a footer from the cached HomePage, then refreshes it
 * through the HOME_PAGE service. It also hands download taps from grid items to the tile's own
 * download button.
 */
class HomePageFragment : Fragment(), ServiceCallback, RecyclerAdapter.onDownloadButtonInterface {

    /**
     * The five lateinit views are assigned in onCreateView; touching them before that throws
     * UninitializedPropertyAccessException, which is why draws check isLoaded first.
     */
    private lateinit var scrollview: ScrollView
    private lateinit var optionSlider: OptionSliderView
    private lateinit var scrollContainer: LinearLayout
    /**
     * catalog_line and category_line belong to HomeActivity's tab containers, not to this
     * fragment's layout; they act as the underlines of the two tabs.
     */
    private lateinit var catalog_line: LinearLayout
    private lateinit var category_line: LinearLayout

    /**
     * Stays null until onCreateView runs, so fail shows the error layout only once the view
     * exists.
     */
    private var layout_assert: View? = null

    /**
     * Set from the cache in loadData and replaced in success; null means nothing can be drawn, and
     * designLay then returns at once.
     */
    private var homePage: HomePage?= null
    /**
     * Becomes true after the first delayed scroll-to-top and is never reset, so that scroll
     * happens once per fragment instance.
     */
    private var isDesigned = false
    /**
     * True once onCreateView has assigned the views; loadData and success draw only after this.
     */
    private var isLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.trackEvent(activity!!, ScreenName.HomeScreen, EventName.ScreenView, "", "")
        // Runs before any view exists, so isLoaded is still false here and loadData only reads the
        // cache and starts the request.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.fragment_homepage, null)
        layout_assert = view.findViewById(R.id.layout_assert)
        optionSlider = view.findViewById(R.id.optionSlider)
        scrollContainer = view.findViewById(R.id.container)
        scrollview = view.findViewById(R.id.scrollview)
        // The cast assumes the host activity is a HomeActivity, and a different host throws
        // ClassCastException.
        category_line = (activity as HomeActivity).categoryContainer.findViewById(R.id.category_line)
        catalog_line = (activity as HomeActivity).catelogueContainer.findViewById(R.id.catalog_line)
        (activity as HomeActivity).categoryContainer.setOnClickListener {
            selectCategory()
        }
        (activity as HomeActivity).catelogueContainer.setOnClickListener {
            selectCatalogue()
        }
        // The option bar is built once per view creation and does not depend on the page data.
        loadOptionBar()

        // Must be set before any reply can draw, because success checks it to know whether the
        // views exist.
        isLoaded = true

        // With a cached page, the view opens on the tab HomeActivity last recorded; without one,
        // drawing waits for success.
        if (homePage!= null) {
            if ((activity as HomeActivity).isCategory) {
                selectCategory()
            } else {
                selectCatalogue()
            }
        }

        return view
    }

    /**
     * Redraws for catalogues, jumps back to the top, marks the catalogue underline red and the
     * category one gray, then records the tab so later redraws keep it.
     */
    private fun selectCatalogue() {
        designLay("catalogue")
        scrollview.scrollY = 0
        category_line.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.gray))
        catalog_line.setBackgroundColor(Color.RED)
        setRedLine("catalogue")
        (activity as HomeActivity).isCategory = false
    }

    /**
     * Mirror of selectCatalogue for the category tab.
     */
    private fun selectCategory() {
        designLay("category")
        scrollview.scrollY = 0
        category_line.setBackgroundColor(Color.RED)
        catalog_line.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.gray))
        setRedLine("category")
        (activity as HomeActivity).isCategory = true
    }

    /**
     * Serves both first load and the retry from the error layout; on retry the views exist, so it
     * can draw and hide the error layout at once.
     */
    private fun loadData() {
        homePage = Utilities.getHomePage(activity)

        if (homePage != null) {
            // These ids feed options 1 and 2 of the option bar; if no page has been read yet they
            // keep whatever Constants already held.
            Constants.TILE_ID = homePage!!.tile_id
            Constants.BATHWARE_ID = homePage!!.bathware_id
        }

        if (isLoaded) {
            // A draw from here always resets to the category tab and records that choice in
            // HomeActivity.
            designLay("category")
            (activity as HomeActivity).isCategory = true
        }

        if (isLoaded) {
            // Hides the error layout that fail may have shown before this retry.
            layout_assert!!.visibility = View.GONE
        }
        // Runs asynchronously and can be cancelled only when a cached page already exists; without
        // one the call is made with both flags false. Replies arrive at success, fail or cancel.
        ApiUtils().setAsync(homePage != null).setCanCancel(homePage != null).callService(activity, APIServices.ServiceType.HOME_PAGE, HashMap<String, String>(), this)
    }

    /**
     * Ignores results that are not a JSONObject. A build that yields null replaces the in-memory
     * page; designLay then returns before clearing, so the views already on screen stay.
     */
    override fun success(url: String, result: Any, msg: String) {
        if (result is JSONObject) {
            homePage = HomePage.build(result, context)
            if (homePage != null) {
                // The raw JSON is cached only when it builds into a page, so the next loadData
                // reads a page that parsed.
                Utilities.saveHomePage(activity, result)
                Constants.TILE_ID = homePage!!.tile_id
                Constants.BATHWARE_ID = homePage!!.bathware_id
            }

            // Drawn for the tab HomeActivity records, which may be catalogue by the time it lands.
            if (isLoaded) {
                designLay(if ((activity as HomeActivity).isCategory) "category" else "catalogue")
            }
        }
    }

    /**
     * With a cached page the failure is silent and the cached screen stays; the retry callback
     * simply calls loadData again.
     */
    override fun fail(url: String, msg: String) {
        if (homePage == null && layout_assert != null) {
            Utilities.showErrorLayout(layout_assert!!, msg, RequestCallback {
                loadData()
            })
        }
    }

    /**
     * Cancelling the home request leaves the screen through the activity's back handling.
     */
    override fun cancel() {
        activity!!.onBackPressed()
    }

    /**
     * gridType is "category" or "catalogue" and affects only the first category section. Every
     * call rebuilds the whole container from scratch.
     */
    private fun designLay(gridType: String) {
        if (homePage == null) {
            return
        }
        // A local copy lets the rest of the method use the page without further null checks.
        val homePage = this.homePage!!

        scrollContainer.removeAllViews()
        // The top banner's height comes from getBannerHeight with 2000 and 768, plus 25 dp.
        val baseParam = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            Utilities.getBannerHeight(2000f, 768f).toInt() + Utilities.dpTopx(activity, 25f))
        scrollContainer.addView(showHomeBannerSection(), baseParam)

        // Only the first category section is shown
        var isCategoryFirst = true
        // Sections are drawn in list order; a section with null or empty items is skipped, and its
        // type is matched ignoring case.
        homePage.sections.forEach { homeSection ->
            if (homeSection.items != null && homeSection.items!!.size > 0) {
                when {
                    homeSection.type.equals("grid", true) -> {
                        // Both branches give 430 dp, so every grid section gets the same fixed
                        // height whatever its item count.
                        val height =
                            if (homeSection.items!!.size % 3 != 0) Utilities.dpTopx(activity, 430f) else Utilities.dpTopx(activity, 430f)

                        scrollContainer.addView(
                            showGridSection(homeSection, 2),
                            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                        )
                    }
                    // "linear" and "brand" sections add nothing to the screen; types that match no
                    // branch are skipped as well.
                    homeSection.type.equals("linear", true) -> {
                    }
                    homeSection.type.equals("banner", true) -> {
                        scrollContainer.addView(
                            showBannerSection(homeSection),
                            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        )
                    }
                    homeSection.type.equals("brand", true) -> {
                    }
                    // The isCategoryFirst guard lets later category sections fall through the when
                    // without a match.
                    homeSection.type.equals("category", true) && isCategoryFirst -> {
                        isCategoryFirst = false

                        if (gridType == "category") {
                            val categoryList = ArrayList<Category>()
                            // Keeps the grid at no more than 9 cells, three rows of three. With 12
                            // items, 8 are parsed and a "MORE" cell makes the ninth. With exactly
                            // 9 items, all 9 show and there is no MORE cell.
                            val loopCount =
                                if (homeSection.items!!.size <= 9) homeSection.items!!.size else 8
                            for (i in 0 until loopCount) {
                                val category = Category()
                                // Each item is turned back into JSON by toString; an item missing
                                // id, name or the image key is skipped silently, leaving fewer
                                // cells.
                                try {
                                    val jsonCat = JSONObject(homeSection.items!![i].toString())
                                    category.setId(jsonCat.getString("id")).setName(jsonCat.getString("name"))
                                        .setImage(jsonCat.getString(if (Utilities.isTabletDevice(context)) "l_image" else "s_image"))

                                    categoryList.add(category)
                                } catch (ex: Exception) {
                                }
                            }
                            if (homeSection.items!!.size > 9) {
                                val category = Category()
                                category.setName("MORE")
                                categoryList.add(category)
                            }
                            scrollContainer.addView(
                                showCategorySection(homeSection, categoryList),
                                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            )
                        } else {
                            // This branch reads homePage.catalogues, not the section's items, and
                            // is reached only when the page has a non-empty category section.
                            val catalogueList = ArrayList<Catalogue>()

                            // Each pass of this loop clears and refills the same list, so the list
                            // ends as a single pass leaves it; with no catalogues it stays empty.
                            for (catelogue in homePage.catalogues) {
                                // Keeps at most 12 cells, three rows of four. With 15 catalogues,
                                // 11 are copied and "MORE" is the twelfth. With 12 or fewer, all
                                // are copied.
                                val loopCount =
                                    if (homePage.catalogues.size <= 12) homePage.catalogues.size else 11
                                catalogueList.clear()
                                for (i in 0 until loopCount) {
                                    val catalogue = Catalogue()
                                    try {
                                        val homeCatalogue = homePage.catalogues[i]
                                        catalogue.setId(homeCatalogue.id).setName(homeCatalogue.title)
                                            .setImage(homeCatalogue.iconUrl)
                                            .setLink(homeCatalogue.web_url)
                                        catalogueList.add(catalogue)
                                    } catch (ex: Exception) {
                                    }
                                }
                                if (homePage.catalogues.size > 12) {
                                    val catalogue = Catalogue()
                                    catalogue.setName("MORE")
                                    catalogueList.add(catalogue)
                                }
                            }

                            scrollContainer.addView(
                                showCatelogueSection(catalogueList),
                                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            )
                        }
                    }
                }
            }
        }

        // The footer is built again on every redraw, since the container was cleared above.
        val footerView = LinearLayout(activity)
        footerView.gravity = Gravity.CENTER
        footerView.orientation = LinearLayout.HORIZONTAL
        footerView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.footer_color))
        footerView.setPadding(
            Utilities.dpTopx(activity, 10f),
            Utilities.dpTopx(activity, 10f),
            Utilities.dpTopx(activity, 10f),
            Utilities.dpTopx(activity, 10f)
        )
        footerView.addView(
            CustomTextView(activity).init(
                getString(R.string.futuresoft_copy_right),
                Typeface.NORMAL,
                12,
                ContextCompat.getColor(activity!!, R.color.footer_color),
                Color.WHITE
            ),
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // registerText is set up here but not added to any layout.
        val registerText = CustomTextView(activity)
            .init(
                getString(R.string.cello_registered),
                Typeface.NORMAL,
                10,
                ContextCompat.getColor(activity!!, R.color.footer_color), Color.WHITE
            )
        registerText.gravity = Gravity.TOP

        scrollContainer.addView(
            footerView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // Tapping the footer opens the fixed address in whatever app handles ACTION_VIEW.
        footerView.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://devstudio.example/"))
            activity!!.startActivity(browserIntent)
        }
        // Scrolls to the top 500 ms after the first draw only; later redraws from tab taps reset
        // scrollY directly in selectCategory or selectCatalogue.
        Handler().postDelayed({
            if (!isDesigned) {
                scrollview.scrollTo(0, 0)
                isDesigned = true
            }
        }, 500)

    }

    /**
     * Builds a new slider on each redraw from homePage.banners; it auto-cycles, unlike the section
     * banners.
     */
    private fun showHomeBannerSection(): View {
        val slider = SliderLayout(activity)
        // The slider is brand new, so this call has nothing to remove.
        slider.removeAllSliders()
        for (banner in homePage!!.banners) {
            val bannerSliderView = BannerSliderView(
                activity,
                BaseSliderView.ScaleType.CenterInside,
                View.OnClickListener {
                    val linkType = banner.linktype

                    // "tvc" banners open their web_url; any other banner opens the product list of
                    // its id, but only when it has a non-empty id.
                    if(linkType.equals("tvc", true)){
                        openURL(banner.web_url)
                    } else if (banner.id != null && banner.id.isNotEmpty()) {
                        openProductList(banner.title, banner.id)
                    }
                }
            )
            // The click listener captures its own banner, so each slide opens its own target.
            bannerSliderView.image(banner.source_url)

            slider.addSlider(bannerSliderView)
        }

        slider.pagerIndicator.setDefaultIndicatorColor(Color.RED, Color.BLACK)
        slider.setBackgroundColor(Color.WHITE)
        slider.startAutoCycle()
        return slider
    }

    /**
     * Three columns to match the 3x3 cap set in designLay; dividers of 0.5 dp go both ways.
     */
    private fun showCategorySection(section: HomePage.Section, categoryList: ArrayList<Category>): View {
        val view = activity!!.layoutInflater.inflate(R.layout.view_homepage_block_brand, null)

        (view.findViewById(R.id.title) as TextView).text = section.title

        val mRecyclerView = view.findViewById(R.id.recyclerView) as RecyclerView
        mRecyclerView.layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        var spaceWidth: Float = Utilities.dpTopx(activity, 0.5F).toFloat()
        mRecyclerView.addItemDecoration(
            Utilities.DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL,
                spaceWidth,
                ColorDrawable(ContextCompat.getColor(activity!!, R.color.separator))
            )
        )
        spaceWidth = Utilities.dpTopx(activity, 0.5F).toFloat()
        mRecyclerView.addItemDecoration(
            Utilities.DividerItemDecoration(
                activity,
                DividerItemDecoration.HORIZONTAL,
                spaceWidth,
                ColorDrawable(ContextCompat.getColor(activity!!, R.color.separator))
            )
        )
        // No click callback is passed, so taps on category cells are left to RecyclerAdapter for
        // the "category_grid" mode.
        mRecyclerView.adapter = RecyclerAdapter(activity, categoryList, "category_grid", null)

        return view
    }

    /**
     * Four columns to match the 12-cell cap in designLay; unlike the category block, no title is
     * set.
     */
    private fun showCatelogueSection(catalogueList: ArrayList<Catalogue>): View {
        val view = activity!!.layoutInflater.inflate(R.layout.view_homepage_block_brand, null)

        val mRecyclerView = view.findViewById(R.id.recyclerView) as RecyclerView
        mRecyclerView.layoutManager = GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
        var spaceWidth: Float = Utilities.dpTopx(activity, 0.5F).toFloat()
        mRecyclerView.addItemDecoration(
            Utilities.DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL,
                spaceWidth,
                ColorDrawable(ContextCompat.getColor(activity!!, R.color.separator))
            )
        )
        spaceWidth = Utilities.dpTopx(activity, 0.5F).toFloat()
        mRecyclerView.addItemDecoration(
            Utilities.DividerItemDecoration(
                activity,
                DividerItemDecoration.HORIZONTAL,
                spaceWidth,
                ColorDrawable(ContextCompat.getColor(activity!!, R.color.separator))
            )
        )
        mRecyclerView.adapter = RecyclerAdapter(activity, catalogueList, "catalogue_grid", null)

        return view
    }

    /**
     * Horizontal strip of brand items with 5 dp spacing; the items list is cast unchecked to
     * ArrayList<HomePage.HomeCategory>.
     */
    private fun showBrandSection(section: HomePage.Section): View {
        val view = activity!!.layoutInflater.inflate(R.layout.view_homepage_block_brand, null)

        (view.findViewById(R.id.title) as TextView).text = section.title

        val mRecyclerView = view.findViewById(R.id.recyclerView) as RecyclerView
        mRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView.adapter = RecyclerAdapter(activity, section.items as ArrayList<HomePage.HomeCategory>, "brand", null)

        mRecyclerView.addItemDecoration(Utilities.HorizontalItemDecoration(Utilities.dpTopx(activity, 5f)))
        return view
    }

    /**
     * Same as showBrandSection but in "brand_bg" mode and without the spacing decoration.
     */
    private fun showBrandSectionWithoutBg(section: HomePage.Section): View {
        val view = activity!!.layoutInflater.inflate(R.layout.view_homepage_block_brand, null)

        (view.findViewById(R.id.title) as TextView).text = section.title

        val mRecyclerView = view.findViewById(R.id.recyclerView) as RecyclerView
        mRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView.adapter = RecyclerAdapter(activity, section.items as ArrayList<HomePage.HomeCategory>, "brand_bg", null)


        return view
    }

    /**
     * Only items that are HomePage.Banner become slides, and others are skipped. An empty result
     * still returns the titled block.
     */
    private fun showBannerSection(section: HomePage.Section): View {
        val view = activity!!.layoutInflater.inflate(R.layout.view_homepage_block_banner, null)

        (view.findViewById(R.id.title) as TextView).text = section.title

        val slider = view.findViewById(R.id.bannerSlider) as SliderLayout
        slider.removeAllSliders()
        for (banner in section.items!!) {
            if (banner is HomePage.Banner) {
                val bannerSliderView = BannerSliderView(
                    activity,
                    BaseSliderView.ScaleType.CenterInside,
                    View.OnClickListener {
                        if (banner.linktype.equals("tvc", true)) {
                            openURL(banner.web_url)
                        } else {
                            // Non-"tvc" banners go to the product list; openProductList ignores a
                            // null or empty id, so such a slide does nothing on tap.
                            openProductList(banner.title, banner.id)
                        }
                    }
                )
                bannerSliderView.image(banner.source_url)

                slider.addSlider(bannerSliderView)
            }
        }

        slider.pagerIndicator.visibility = View.VISIBLE
        slider.pagerIndicator.setDefaultIndicatorColor(Color.RED, Color.BLACK)
        slider.setBackgroundColor(Color.WHITE)
        // Section banners stay still and are paged by hand, with the indicator shown.
        slider.stopAutoCycle()
        // Height comes from getBannerHeight with 2425 and 1375, plus 25 dp, set on the slider
        // itself inside the inflated block.
        slider.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            Utilities.getBannerHeight(2425f, 1375f).toInt() + Utilities.dpTopx(activity, 25f)
        )

        return view
    }

    private fun openURL(weburl: String?) {
        // A null or empty address is ignored, so a tap on such a banner does nothing.
        if(weburl != null && weburl.isNotEmpty()) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(weburl))
            // The force_fullscreen extra is passed along; whether it is honoured depends on the
            // app that receives the intent.
            browserIntent.putExtra("force_fullscreen", true)
            activity!!.startActivity(browserIntent)
        }
    }

    /**
     * View-all and item taps both lead to a product list; ids are checked before navigating.
     */
    private fun showLinearSection(section: HomePage.Section): View {
        val view = activity!!.layoutInflater.inflate(R.layout.view_homepage_block_linear, null)

        (view.findViewById(R.id.title) as TextView).text = section.title

        view.findViewById<CustomButton>(R.id.view_all).setOnClickListener {
            // An id of "0" counts as no id, the same as null or empty.
            if (section.id != null && section.id.isNotEmpty() && section.id != "0") {
                openProductList(section.title!!, section.id)
            }
        }

        val mRecyclerView = view.findViewById(R.id.recyclerView) as RecyclerView
        mRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        // Only HomePage.HomeCategory items react; name is non-null asserted.
        val clickCallback = ItemOnClick { obj, _, _ ->
            when (obj) {
                is HomePage.HomeCategory -> {
                    openProductList(obj.name!!, obj.id)
                }
            }
        }

        mRecyclerView.adapter = RecyclerAdapter(activity, section.items as ArrayList<HomePage.HomeCategory>, "linear", clickCallback)

        mRecyclerView.addItemDecoration(Utilities.HorizontalItemDecoration(Utilities.dpTopx(activity, 5f)))
        return view
    }

    /**
     * spanCount columns of products; designLay passes 2.
     */
    private fun showGridSection(section: HomePage.Section, spanCount: Int): View {
        val view = activity!!.layoutInflater.inflate(R.layout.view_homepage_block_grid, null)

        (view.findViewById(R.id.title) as TextView).text = section.title

        // The Tools back-pressed flags are cleared before any branch, even when none of them
        // navigates.
        view.findViewById<CustomButton>(R.id.view_all).setOnClickListener {
            Tools.backPressedNotificationFragment = false
            Tools.backPressedSearchFragment = false
            // A real section id wins. Otherwise the title decides: a title containing "recent" in
            // any case opens the recent list, one containing "launch" the launch list, and the
            // recent check comes first. Any other title does nothing.
            if (section.id != null && section.id.isNotEmpty() && section.id != "0") {
                openProductList(section.title!!, section.id)
            } else if(section.title.contains(other = "recent", ignoreCase = true)){
                val bundle = Bundle()
                bundle.putString("title", section.title)
                bundle.putBoolean("isOffline", false)
                bundle.putString("from", "recent")
                (activity as HomeActivity).replaceFragment(section.title, ProductListFragment(), bundle)
            } else if(section.title.contains(other = "launch", ignoreCase = true)){
                val bundle = Bundle()
                bundle.putString("title", section.title)
                bundle.putBoolean("isOffline", false)
                bundle.putString("from", "launch")
                (activity as HomeActivity).replaceFragment(section.title, ProductListFragment(), bundle)
            }
        }

        val mRecyclerView = view.findViewById(R.id.recyclerView) as RecyclerView
        mRecyclerView.layoutManager = GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false)

        var spaceWidth = Utilities.dpTopx(activity, 1F).toFloat()
        mRecyclerView.addItemDecoration(
            Utilities.DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL,
                spaceWidth,
                ColorDrawable(ContextCompat.getColor(activity!!, R.color.separator))
            )
        )

        spaceWidth = Utilities.dpTopx(activity, 1F).toFloat()
        mRecyclerView.addItemDecoration(
            Utilities.DividerItemDecoration(
                activity,
                DividerItemDecoration.HORIZONTAL,
                spaceWidth,
                ColorDrawable(ContextCompat.getColor(activity!!, R.color.separator))
            )
        )

        // Product taps open the detail screen by productid; other item types are ignored.
        val clickCallback = ItemOnClick { obj, _, _ ->
            when (obj) {
                is Product -> {
                    openProductDetail(obj.name!!, obj.productid)
                }
            }
        }

        // Items are cast unchecked to ArrayList<Any>; the adapter's "grid" mode decides how each
        // is shown.
        mRecyclerView.adapter = RecyclerAdapter(activity, section.items as ArrayList<Any>, "grid", clickCallback)

        return view
    }

    /**
     * Does nothing for a null or empty id; otherwise opens ProductListFragment with from = "home"
     * and the id.
     */
    private fun openProductList(title: String, id: String?) {
        if (id != null && id.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putBoolean("isOffline", false)
            bundle.putString("from", "home")
            bundle.putString("id", id)
            (activity as HomeActivity).replaceFragment(title, ProductListFragment(), bundle)
        }
    }

    /**
     * Same guard as openProductList, but passes the id as "productid" to ProductDetailFragment.
     */
    private fun openProductDetail(title: String, id: String?) {
        if (id != null && id.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putBoolean("isOffline", false)
            bundle.putString("productid", id)
            (activity as HomeActivity).replaceFragment(title, ProductDetailFragment(), bundle)
        }
    }

    private fun loadOptionBar() {
        optionSlider.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorPrimaryDark))
        optionSlider.setIndicatorColor(Color.WHITE, ContextCompat.getColor(activity!!, R.color.homepage_bg))
        val optionList = ArrayList<OptionItem>()
        // Ids are index + 1, so the six names get ids 1 to 6 in this order. For example, "Tile
        // Calculator" sits at index 3, gets id 4 and opens TileCalculatorFragment.
        arrayOf(getString(R.string.tiles), "Bathware", "Catalogues", "Tile Calculator", getString(R.string.media_gallery), getString(R.string.our_showrooms))
            .forEachIndexed { i, name -> optionList.add(OptionItem().setId(i + 1).setName(name)) }

        optionSlider.initialize(optionList, OnItemClick { obj, _ ->
            val selectedOption = obj as OptionItem
            // Ids 1 to 6 navigate; any other id does nothing.
            when (selectedOption.id) {
                1 -> {
                    val bundle = Bundle()
                    bundle.putString("title", selectedOption.name)
                    bundle.putBoolean("isOffline", false)
                    bundle.putString("from", "home")
                    // TILE_ID comes from the cached page in loadData or from the reply in success.
                    bundle.putString("id", Constants.TILE_ID)
                    (activity as HomeActivity).replaceFragment(selectedOption.name, ProductListFragment(), bundle)
                }
                // Bathware opens CategoryFragment under the key "categoryid", using the id stored
                // from the home page.
                2 -> {
                    val bundle = Bundle()
                    bundle.putString("title", selectedOption.name)
                    bundle.putBoolean("isOffline", false)
                    bundle.putString("categoryid", Constants.BATHWARE_ID)
                    (activity as HomeActivity).replaceFragment(selectedOption.name, CategoryFragment(), bundle)
                }
                3 -> {
                    val bundle = Bundle()
                    bundle.putString("title", selectedOption.name)
                    bundle.putBoolean("isOffline", false)
                    (activity as HomeActivity).replaceFragment(selectedOption.name, CatalogueFragment(), bundle)
                }
                4 -> (activity as HomeActivity).replaceFragment(selectedOption.name, TileCalculatorFragment(), Bundle().apply { putString("title", selectedOption.name) })
                5 -> {
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.media_gallery))
                    // The address is Constants.backend applied to a base address, with the gallery
                    // path and query appended.
                    bundle.putString("url", Constants.backend("http://cms.brandstore.example/") + "app-media-gallery?app=1&store=tiles&type=corporate_video")
                    bundle.putBoolean("isOffline", false)
                    (activity as HomeActivity).replaceFragment(getString(R.string.media_gallery), WebViewFragment(), bundle)
                }
                6 -> {
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.our_showrooms))
                    // Built the same way as option 5, with the showrooms path.
                    bundle.putString("url", Constants.backend("http://cms.brandstore.example/") + "app-showrooms")
                    bundle.putBoolean("isOffline", false)
                    (activity as HomeActivity).replaceFragment(getString(R.string.our_showrooms), WebViewFragment(), bundle)
                }
            }
        }, 4, R.layout.view_option_slider_item, false, true)
    }

    /**
     * Hands the tap to the tile's download button, which downloads through DownloadLib.
     */
    override fun onDownloadButtonClick(context: Context?, view: FrameLayout?, categoryId: String?) {
        // Safe calls make this a no-op when the view is null or has no btnDownload; the context
        // and categoryId arguments are not read here.
        view?.findViewById<View>(R.id.btnDownload)?.performClick()
    }

    fun setRedLine(tab: String){
    }

}
