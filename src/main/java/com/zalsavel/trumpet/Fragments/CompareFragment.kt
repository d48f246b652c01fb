/*
 * Builds a product comparison screen with a row of product cards on top and one collapsible row
 * per attribute below. onCreate reads the title and offline flag from the arguments, then
 * onCreateView inflates the layout and calls loadData, which requests COMPARE_LIST for the current
 * customer with this fragment as the callback. A successful response replaces compare and rebuilds
 * every row through designLay. A failure shows an error layout whose retry calls loadData again.
 * Removing a product also calls loadData, so the table is always rebuilt from the server's list
 * rather than edited in place.
 */
package com.zalsavel.trumpet.Fragments

import android.animation.Animator
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.Compare
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Constants
import com.zalsavel.trumpet.Utilities.ImageLoader
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.CustomTextView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import org.json.JSONObject
import java.util.HashMap

class CompareFragment : Fragment(), ServiceCallback {

    /**
     * Starts as a default Compare and is swapped for the parsed response on each success.
     * designLay reads only this field.
     */
    private var compare: Compare = Compare()

    private lateinit var title: String

    /**
     * Root view used as the Snackbar anchor by ShowMessage. It is assigned only after loadData has
     * been called in onCreateView.
     */
    private var v: View? = null

    private lateinit var scrollView: ScrollView

    private lateinit var contain: LinearLayout
    private var isOffline: Boolean = false
    /**
     * Error or empty-state layout. The null checks around it also stop designLay from running from
     * success before the view exists.
     */
    private var layout_assert: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // The fragment must be created with arguments, or args!! throws. A missing title becomes
        // an empty string.
        title = args!!.getString("title","")
        isOffline = args.getBoolean("isOffline")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)

        val view = inflater.inflate(R.layout.fragment_compare, null)

        scrollView = view.findViewById(R.id.scrollView) as ScrollView
        contain = view.findViewById(R.id.container) as LinearLayout

        val txttitle = view.findViewById(R.id.action_bar_text) as CustomTextView
        txttitle.text = title

        layout_assert = view.findViewById(R.id.layout_assert)
        loadData()

        v = view

        return view
    }

    /**
     * Hides any error layout left from an earlier failure, then posts customer_id for the compare
     * list.
     */
    private fun loadData() {
        val params = HashMap<String,String>()
        params.put("customer_id", Constants.user.uid)
        if (layout_assert != null) {
            layout_assert!!.visibility = View.GONE
        }
        ApiUtils().callService(activity, APIServices.ServiceType.COMPARE_LIST,params,this)
        // Redraws straight away from whatever compare already holds. On a retry or after a
        // removal, the previous table stays visible until the response arrives.
        designLay()
    }


    override fun success(url: String, result: Any, msg: String) {
        try {
            // A result that is not a JSONObject, or that Compare.build rejects, falls into the
            // catch and shows "No Data found" with a retry.
            compare = Compare.build(result as JSONObject)
            if (layout_assert != null) {
                designLay()
            }
        } catch (e: Exception) {
            if (layout_assert != null) {
                Utilities.showErrorLayout(layout_assert!!, "No Data found", object : RequestCallback {
                    override fun result(`object`: Any?) {
                        loadData()
                    }
                })
            }
        }

    }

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
     * A cancelled request closes this screen by simulating a back press.
     */
    override fun cancel() {
        activity!!.onBackPressed()
    }

    /**
     * Clears the container, then adds the product header row, SKU and price rows, and one row per
     * specification. Column i in each block is expected to belong to product i from compare.id, so
     * every list must follow the same product order.
     */
    private fun designLay() {

        if (compare != null) {

            // Needed because designLay runs on every load and reload. Without it the rows would
            // pile up on top of the old ones.
            contain.removeAllViews()


            val headerview = LinearLayout(activity)

            // name, is_new and image are indexed by positions in compare.id, so each needs at
            // least as many entries as id.
            for (i in compare.id.indices) {
                val id = compare.id[i]
                val name = compare.name[i]
                val is_new = compare.is_new[i]
                val image = compare.image[i]
                val header = addHeaderView(id, name, is_new, image)
                // Weight 1 with equal layout params splits the width evenly. With three products,
                // each card gets about a third of the row and a height of a third of the screen
                // height.
                headerview.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.heightPixels / 3, 1f))

            }

            // A 1dp padding on every side lets the header background show as a thin frame around
            // the cards.
            headerview.setPadding(Utilities.dpTopx(activity, 1f), Utilities.dpTopx(activity, 1f), Utilities.dpTopx(activity, 1f), Utilities.dpTopx(activity, 1f))
            headerview.setBackgroundResource(R.drawable.bg_compare_header_block_image)
            headerview.orientation = LinearLayout.HORIZONTAL

            contain.addView(headerview)



            // add default
            contain.addView(addBlockView(getString(R.string.sku), "text", compare.sku))
            contain.addView(addBlockView(getString(R.string.price), "text", compare.price))

            for (specification in compare.specification) {
                contain.addView(addBlockView(specification.name, specification.type, specification.value))
            }


        }

    }

    /**
     * Inflates one product card and wires its image, new badge, delete button and wishlist button
     * to this product's id.
     */
    private fun addHeaderView(id: String, name: String, is_new: String, image: String): View {
        val view = layoutInflater.inflate(R.layout.view_compare_header_view, null)
        // set name
        (view.findViewById(R.id.txtProductName) as TextView).text = name
        // set image
        ImageLoader.LoadImageCenterInside(activity, image, Utilities.dpTopx(activity, 200f), Utilities.dpTopx(activity, 200f), view.findViewById(R.id.imageView))
        // Opens the product detail screen for this id, always in online mode, titled with the
        // product name.
        view.findViewById<ImageView>(R.id.imageView).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", name)
            bundle.putBoolean("isOffline", false)
            bundle.putString("productid", id)
            (activity as HomeActivity).replaceFragment(name, ProductDetailFragment(), bundle)
        }
        // new badge
        if (is_new.equals("true", ignoreCase = true)) {
            (view.findViewById(R.id.new_icon) as ImageView).visibility = View.VISIBLE
        } else {
            (view.findViewById(R.id.new_icon) as ImageView).visibility = View.GONE
        }
        // delete
        view.findViewById<ImageButton>(R.id.btnDelete).setOnClickListener { removeFromCompare(id, name) }

        // addtowishlist
        view.findViewById<ImageButton>(R.id.btnAddtowishlist).setOnClickListener { addToWishlist(id, name) }
        return view
    }


    /**
     * Needs a logged-in user. The outcome is reported only as a Snackbar message, and the compare
     * table is not reloaded.
     */
    private fun addToWishlist(productid: String, productname: String) {
        if (Constants.user != null) {
            val params = HashMap<String, String>()
            params.put("product_id", productid)
            ApiUtils().callService(activity, APIServices.ServiceType.ADD_TO_WISHLIST, params, object : ServiceCallback {
                override fun success(url: String, result: Any, msg: String) {
                    ShowMessage(getString(R.string.wishlist_success))
                }

                override fun fail(url: String, msg: String) {
                    ShowMessage(msg)
                }

                override fun cancel() {}
            })

        } else {
            ShowMessage(getString(R.string.not_login))
        }
    }


    /**
     * On success the whole compare list is fetched again, so the removed product's column
     * disappears from every row.
     */
    private fun removeFromCompare(productid: String, productname: String) {

        if (Constants.user != null) {
            val params = HashMap<String, String>()
            params.put("product_id", productid)
            ApiUtils().callService(activity, APIServices.ServiceType.REMOVE_FROM_COMAPRE, params, object : ServiceCallback {
                override fun success(url: String, result: Any, msg: String) {
                    loadData()
                }

                override fun fail(url: String, msg: String) {
                    ShowMessage(msg)
                }

                override fun cancel() {}
            })

        } else {
            ShowMessage(getString(R.string.not_login))
        }
    }

    /**
     * Throws if called before onCreateView has set v.
     */
    private fun ShowMessage(s: String) {
        Snackbar.make(v!!, s, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Builds one attribute row: a title plus one cell per product. Each value is preceded by a
     * 0.5dp separator, so two values give four children: separator, cell, separator, cell. A type
     * of "text" (in any case) gives text cells. Any other type treats each value as an image
     * source.
     */
    private fun addBlockView(title: String, type: String, vals: List<String>): View {
        val view = layoutInflater.inflate(R.layout.view_compare_block_layout, null)
        (view.findViewById(R.id.title) as TextView).text = title

        val linLayout = view.findViewById(R.id.container) as LinearLayout
        // Anchoring the pivot at the top makes the scale animation collapse the cells upward
        // instead of toward the middle.
        linLayout.pivotY = 0f

        val btnAction = view.findViewById<ImageButton>(R.id.btnAction)
        btnAction.setOnClickListener {
            // scaleY holds the open or closed state. Collapsing shrinks over 300ms, then hides the
            // cells and turns the arrow 90 degrees. Expanding makes the cells visible and resets
            // the arrow when the animation starts, so they are on screen while they grow.
            if (linLayout.scaleY > 0) {
                linLayout.animate().scaleY(0f).setDuration(300).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        linLayout.visibility = View.GONE
                        btnAction.animate().rotation(90f)
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationRepeat(animation: Animator?) {

                    }
                })
            } else {
                linLayout.animate().scaleY(1f).setDuration(300).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                        linLayout.visibility = View.VISIBLE
                        btnAction.animate().rotation(0f)
                    }

                    override fun onAnimationEnd(animation: Animator?) {

                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationRepeat(animation: Animator?) {

                    }
                })
            }
        }


        for (s in vals) {
            linLayout.addView(addSeperatorView(), LinearLayout.LayoutParams(Utilities.dpTopx(activity, 0.5f), ViewGroup.LayoutParams.MATCH_PARENT))
            if (type.equals("text", ignoreCase = true)) {
                linLayout.addView(addTextView(s), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            } else {
                linLayout.addView(addImageView(s), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

            }
        }

        return view
    }

    /**
     * Vertical divider coloured with the search divider colour. Its width comes from the layout
     * params given in addBlockView.
     */
    private fun addSeperatorView(): View {
        val view = View(activity)
        view.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.search_divider))
        return view
    }

    /**
     * A null or empty value is shown as "NA", so every product column keeps a visible cell.
     */
    private fun addTextView(value: String?): View {
        val view = layoutInflater.inflate(R.layout.view_compare_block_text, null)
        if (value != null && value.isNotEmpty()) {
            (view.findViewById(R.id.value) as TextView).text = value
        } else {
            (view.findViewById(R.id.value) as TextView).text = "NA"
        }
        return view
    }

    /**
     * Loads the value as an image, scaled to fit inside a 200dp square.
     */
    private fun addImageView(value: String): View {
        val view = layoutInflater.inflate(R.layout.view_compare_block_image, null)
        ImageLoader.LoadImageCenterInside(activity, value, Utilities.dpTopx(activity, 200f), Utilities.dpTopx(activity, 200f), view.findViewById(R.id.image))

        return view
    }

}
