/*
 * Shows a tile calculator. When the fragment is created, it fetches the product list unless
 * Constants.tileCalProducts already holds entries, and stores the list as a name-to-id TreeMap
 * that the spinner adapter reads directly. designLay refreshes that adapter and selects the
 * product whose id came in the arguments. Pressing Calculate checks length, breadth and tile
 * choice, sends them with the selected product id, and fills four result text views from the
 * reply. The list request answers through this fragment's own ServiceCallback methods, while the
 * calculation uses a separate anonymous callback.
 */
package com.zalsavel.trumpet.Fragments

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Spinner
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Constants
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.CustomButton
import com.zalsavel.trumpet.Views.CustomEditText
import com.zalsavel.trumpet.Views.CustomTextView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import java.util.TreeMap
import org.json.JSONObject

class TileCalculatorFragment : Fragment(), ServiceCallback, View.OnClickListener {

    private lateinit var tileSpinner:Spinner
    private lateinit var txtLength:CustomEditText
    private lateinit var txtBreadth:CustomEditText
    private lateinit var btnCalculate:CustomButton

    private lateinit var txt_total_area: CustomTextView
    private lateinit var txt_total_tiles: CustomTextView
    private lateinit var txt_tiles_box: CustomTextView
    private lateinit var txt_total_boxes: CustomTextView

    /**
     * Error container given to Utilities.showErrorLayout; it is null until onCreateView runs, so
     * the list callbacks check it before touching any view.
     */
    private var layout_assert: View? = null

    private var v: View? = null

    /**
     * Id used by designLay to preselect the matching spinner entry; empty when the argument is
     * absent.
     */
    private var product_id = ""
    private var isOffline = false
    private lateinit var title:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be set before creation, or the !! throws.
        this.title = arguments!!.getString("title","")
        this.isOffline = arguments!!.getBoolean("isOffline")
        this.product_id = arguments!!.getString("product_id","")

        // The product map lives in Constants and outlasts this fragment, so the list is only
        // requested when that map is null or empty.
        if(Constants.tileCalProducts!= null && !Constants.tileCalProducts.isEmpty()){
        }else{
            loadData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)
        val v = layoutInflater.inflate(R.layout.fragment_tile_cal, null)

        tileSpinner = v.findViewById(R.id.tileSpinner)
        txtLength = v.findViewById(R.id.txtLength)
        txtBreadth = v.findViewById(R.id.txtBreadth)
        btnCalculate = v.findViewById(R.id.btnCalculate)
        txt_total_area = v.findViewById(R.id.txt_total_area)
        txt_total_tiles = v.findViewById(R.id.txt_total_tiles)
        txt_tiles_box = v.findViewById(R.id.txt_tiles_box)
        txt_total_boxes = v.findViewById(R.id.txt_total_boxes)
        btnCalculate.setOnClickListener(this)
        layout_assert = v.findViewById(R.id.layout_assert)
        // The adapter reads Constants.tileCalProducts on every call, so refreshing the list only
        // needs notifyDataSetChanged.
        tileSpinner.adapter = spinnerAdapter

        tileSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            // Any selection change resets the four results to their label strings, so figures
            // computed for another tile do not stay on screen.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                txt_total_area.text = getString(R.string.total_room_area)
                txt_total_tiles.text = getString(R.string.total_tiles)
                txt_tiles_box.text = getString(R.string.tiles_box)
                txt_total_boxes.text = getString(R.string.total_boxes)
            }
        }

        designLay()
        return v
    }

    override fun onClick(v: View?) {
        if(v!!.id == R.id.btnCalculate){
            if(txtLength.text.toString().trim().isEmpty()){
                Snackbar.make(v,"Length field is mandatory",Snackbar.LENGTH_SHORT).show()
                return
            }
            if(txtBreadth.text.toString().trim().isEmpty()){
                Snackbar.make(v,"Breadth field is mandatory",Snackbar.LENGTH_SHORT).show()
                return
            }
            // A negative position means nothing is selected, as when the product map is empty.
            if(tileSpinner.selectedItemPosition < 0){
                Snackbar.make(v,"Tile field is mandatory",Snackbar.LENGTH_SHORT).show()
                return
            }

            val body = HashMap<String,String>()
            body.put("room_length",txtLength.text.toString())
            body.put("room_width",txtBreadth.text.toString())
            // Spinner position and map entry share one index because the adapter lists entries in
            // the TreeMap's key order; position 1 is the second name alphabetically, and its value
            // is the id sent.
            body.put("product_id",Constants.tileCalProducts.entries.elementAt(tileSpinner.selectedItemPosition).value)

            ApiUtils().callService(activity,APIServices.ServiceType.TILE_CALCULATOR_CALCULATE,body,object : ServiceCallback{
                override fun success(url: String, result: Any, msg: String) {
                    if(result is JSONObject){
                        // Each figure is shown exactly as the string the service returns.
                        txt_total_area.text = result.getString("room_area")
                        txt_total_tiles.text = result.getString("no_of_tiles")
                        txt_tiles_box.text = result.getString("tile_per_box")
                        txt_total_boxes.text = result.getString("total_boxes")
                    }
                }

                override fun fail(url: String, msg: String) {
                    // The failure message appears in a snackbar anchored to the pressed button.
                    Snackbar.make(v,msg,Snackbar.LENGTH_SHORT).show()
                }

                override fun cancel() {

                }
            })
        }
    }

    /**
     * Hides the error layout, then requests the list with an empty body; the reply arrives in
     * success, fail or cancel below.
     */
    private fun loadData(){
        if(layout_assert!= null) {
            layout_assert!!.visibility = View.GONE
        }
        val body = HashMap<String,String>()
        ApiUtils().callService(activity,APIServices.ServiceType.TILE_CALCULATOR_PRODUCT_LIST,body,this)
        if(layout_assert!= null) {
            // Refreshes the spinner with whatever the map holds now; the fetched list is applied
            // again in success.
            designLay()
        }
    }

    override fun success(url: String, result: Any, msg: String) {
        if(result is ArrayList<*>){
            // A new TreeMap replaces any earlier list, so entries are sorted by product name, and
            // a repeated name keeps only its last id.
            Constants.tileCalProducts = TreeMap()
            result.forEach {
                // Elements that are not JSONObject are skipped.
                if(it is JSONObject){
                    Constants.tileCalProducts.put(it.getString("name"),it.getString("id"))
                }
            }
            if(layout_assert!= null) {
                designLay()
            }
        }
    }

    override fun fail(url: String, msg: String) {
        if(layout_assert!= null) {
            Utilities.showErrorLayout(layout_assert!!, msg, object : RequestCallback{
                override fun result(o: Any?) {
                    // The retry action on the error layout reruns the list request.
                    loadData()
                }
            })
        }
    }

    override fun cancel() {
        // A cancelled list request leaves the screen through the activity's back handling.
        activity!!.onBackPressed()
    }

    private fun designLay(){
        spinnerAdapter.notifyDataSetChanged()
        // indexOf over values follows the same key order as the spinner; with apple mapped to 7
        // and brick to 3, a product_id of 3 selects position 1.
        if(Constants.tileCalProducts.containsValue(product_id)) {
            tileSpinner.setSelection(Constants.tileCalProducts.values.indexOf(product_id))
        }
    }

    private val spinnerAdapter = SpinnerAdapter()

    /**
     * Positions are indexes into the shared map's sorted entry set.
     */
    inner class SpinnerAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return Constants.tileCalProducts.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItem(position: Int): Any {
            // elementAt walks the entry set from its start, so a lookup takes longer the higher
            // the position.
            return Constants.tileCalProducts.entries.elementAt(position)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val data = getItem(position) as MutableMap.MutableEntry<String, String>
            // Each row is inflated anew and shows only the product name, the entry's key.
            val v = activity!!.layoutInflater.inflate(R.layout.view_dropdown_item,null)
            val itemname = v.findViewById<CustomTextView>(R.id.itemname)
            itemname.text = data.key
            return v
        }
    }
}
