/*
 * Lets the signed-in user edit their profile: first and last name, a locked email, mobile, street
 * address, pincode, and a country, state and city picked from three chained spinners. The text
 * fields are filled from `user`, taken from Constants.user. Location data comes from
 * Constants.location, or from the DEALER_FILTERS service when that is null, and only then are the
 * spinners wired. Pressing Update runs validateFields, which builds params, and then
 * UPDATE_PROFILE replaces Constants.user with the server's user and saves it. A changed mobile
 * number must first pass the OTP exchange through UPDATE_PROFILE_OTP, which writes the verified
 * number into `user` so validation accepts it.
 */
package com.zalsavel.trumpet.Fragments

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.text.InputFilter
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.Pojo.Location
import com.zalsavel.trumpet.Pojo.RequestCallback
import com.zalsavel.trumpet.Pojo.User
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Constants
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.CustomButton
import com.zalsavel.trumpet.Views.CustomTextView
import com.zalsavel.trumpet.Views.OTPVerifyView
import com.zalsavel.trumpet.Webservice.APIServices
import com.zalsavel.trumpet.Webservice.ApiUtils
import com.zalsavel.trumpet.Webservice.ServiceCallback
import com.google.gson.JsonObject

import org.json.JSONObject

/**
 * The activity is cast to HomeActivity in onCreateView, in the OTP flow and in ShowOtpView's
 * success handler, so any other host activity throws ClassCastException there.
 */
class EditProfileFragment : Fragment(), View.OnClickListener {

    private lateinit var v: View
    private lateinit var title: String
    private lateinit var layout_assert: View
    /**
     * Each of these six is a container, not an EditText; its txtField, icon, title and error
     * children are looked up by id every time they are needed.
     */
    private lateinit var firstname: View
    private lateinit var lastname: View
    private lateinit var email: View
    private lateinit var mobile: View
    private lateinit var address: View
    private lateinit var pincode: View

    private lateinit var country: Spinner
    private lateinit var state: Spinner
    private lateinit var city: Spinner

    private lateinit var btnUpdate: CustomButton
    private lateinit var mobile_verified: ImageButton
    private lateinit var otpview: OTPVerifyView

    /**
     * Taken from Constants.user when the fragment is constructed. The fields are filled from it,
     * and the OTP success handler stores the newly verified mobile in it. validateFields compares
     * the typed number against this value.
     */
    private val user = User.cloneUser(Constants.user)

    /**
     * Rebuilt by validateFields on each successful check and sent as the UPDATE_PROFILE body, with
     * the keys firstname, lastname, email, mobile and address.
     */
    var params = HashMap<String, Any>()

    /**
     * Created empty in initViews. The country adapter is filled by designLocations; the state and
     * city adapters are refilled by the spinner listeners.
     */
    private var countryLocationAdapter: LocationAdapter<Location.Country>? = null
    private var stateLocationAdapter: LocationAdapter<Location.State>? = null
    private var cityLocationAdapter: LocationAdapter<Location.City>? = null
    /**
     * These mirror the current spinner choices. When one is null, validateFields sends an empty id
     * string in its place.
     */
    private var selectedCountry: Location.Country? = null
    private var selectedState: Location.State? = null
    private var selectedCity: Location.City? = null

    /**
     * While true, the matching spinner's first selection restores the user's saved id instead of
     * defaulting to index 0. The state and city flags are cleared in finally blocks after their
     * first use; the country flag is cleared only when a saved country id was applied.
     */
    var firstCountrySelection = true
    var firstStateSelection = true
    var firstCitySelection = true
    private var isOffline: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A Bundle of arguments is required; without one the `!!` throws. The title falls back to
        // "" when the key is absent.
        title = arguments!!.getString("title", "")
        isOffline = arguments!!.getBoolean("isOffline")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)
        v = inflater.inflate(R.layout.fragment_edit_profile, null)
        val actionText = v.findViewById(R.id.action_bar_text) as CustomTextView
        actionText.text = title
        mobile_verified = v.findViewById(R.id.mobile_verified)
        firstname = v.findViewById(R.id.firstname)
        lastname = v.findViewById(R.id.lastname)
        email = v.findViewById(R.id.email)
        mobile = v.findViewById(R.id.mobile)
        address = v.findViewById(R.id.address)
        pincode = v.findViewById(R.id.pincode)
        country = v.findViewById(R.id.country)
        state = v.findViewById(R.id.state)
        city = v.findViewById(R.id.city)
        btnUpdate = v.findViewById(R.id.btnUpdate)
        btnUpdate.setOnClickListener(this)
        mobile_verified.setOnClickListener(this)
        // Must run after every container and mobile_verified have been found, because the
        // init*View methods and the adapter setup read them.
        initViews()
        layout_assert = v.findViewById(R.id.layout_assert)
        return v
    }

    /**
     * Fills the six text fields first, then attaches the three location adapters. Location data is
     * applied from the cache or fetched from the server.
     */
    private fun initViews() {
        initFirstNameView()
        initLastNameView()
        initEmailView()
        initMobileView()
        initAddressView()
        initPincodeView()

        //initAdapters
        countryLocationAdapter = LocationAdapter(this, ArrayList())
        stateLocationAdapter = LocationAdapter(this, ArrayList())
        cityLocationAdapter = LocationAdapter(this, ArrayList())

        // The adapters are attached while still empty, so the spinners exist before any data
        // arrives. designLocations supplies the country list later, either at once or from the
        // network callback.
        country.adapter = countryLocationAdapter
        state.adapter = stateLocationAdapter
        city.adapter = cityLocationAdapter
        // A cached Constants.location avoids the network call. Otherwise loadLocationData fetches
        // the data and calls designLocations from its success handler.
        if (Constants.location != null) designLocations()
        else loadLocationData()
    }

    /**
     * Each init*View follows the same pattern: set the length filter, keyboard type and IME
     * action, the text from user, then the icon, hint and title, and hide the error. Exceptions
     * are printed and swallowed, so a missing child leaves that field only partly set up.
     */
    private fun initFirstNameView() {
        try {
            val edittext = firstname.findViewById(R.id.txtField) as EditText
            edittext.filters = arrayOf(InputFilter.LengthFilter(256))
            edittext.inputType = InputType.TYPE_CLASS_TEXT
            edittext.imeOptions = EditorInfo.IME_ACTION_NEXT
            edittext.setText(user.firstname)
            firstname.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.name)
            edittext.setHint(activity!!.getString(R.string.firstname))
            firstname.findViewById<TextView>(R.id.title).setText(activity!!.getString(R.string.firstname))
            firstname.findViewById<TextView>(R.id.error).visibility = View.GONE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initLastNameView() {
        try {
            val edittext = lastname.findViewById(R.id.txtField) as EditText
            edittext.filters = arrayOf(InputFilter.LengthFilter(256))
            edittext.inputType = InputType.TYPE_CLASS_TEXT
            edittext.imeOptions = EditorInfo.IME_ACTION_NEXT
            edittext.setText(user.lastname)
            lastname.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.name)
            edittext.setHint(activity!!.getString(R.string.lastname))
            lastname.findViewById<TextView>(R.id.title).setText(activity!!.getString(R.string.lastname))
            lastname.findViewById<TextView>(R.id.error).visibility = View.GONE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initMobileView() {
        try {
            val edittext = mobile.findViewById(R.id.txtField) as EditText
            // The length filter stops typing after 10 characters, and the phone input type brings
            // up a dial-pad keyboard.
            edittext.filters = arrayOf(InputFilter.LengthFilter(10))
            edittext.inputType = InputType.TYPE_CLASS_PHONE
            edittext.imeOptions = EditorInfo.IME_ACTION_DONE
            edittext.setText(user.mobile)
            mobile.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.mobile)
            edittext.setHint(activity!!.getString(R.string.mobile))
            mobile.findViewById<TextView>(R.id.title).setText(activity!!.getString(R.string.mobile))
            mobile.findViewById<TextView>(R.id.error).visibility = View.GONE
            // Starts as verified because the field starts out holding user.mobile; validateFields
            // switches the icon when the typed number differs.
            mobile_verified.setImageResource(R.drawable.verified)
            mobile_verified.visibility = View.VISIBLE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initEmailView() {
        try {
            val edittext = email.findViewById(R.id.txtField) as EditText
            edittext.filters = arrayOf(InputFilter.LengthFilter(256))
            edittext.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            edittext.imeOptions = EditorInfo.IME_ACTION_NEXT
            edittext.setText(user.email)
            email.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.email)
            edittext.setHint(activity!!.getString(R.string.email))
            email.findViewById<TextView>(R.id.title).setText(activity!!.getString(R.string.email))
            email.findViewById<TextView>(R.id.error).visibility = View.GONE
            // Disabled so the email cannot be edited. validateFields still checks it against the
            // email pattern and sends it.
            edittext.isEnabled = false
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    private fun initPincodeView() {
        try {
            val edittext = pincode.findViewById(R.id.txtField) as EditText
            // At most 6 characters, numeric keyboard only.
            edittext.filters = arrayOf(InputFilter.LengthFilter(6))
            edittext.inputType = InputType.TYPE_CLASS_NUMBER
            edittext.imeOptions = EditorInfo.IME_ACTION_DONE
            edittext.setText(user.pincode)
            pincode.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.pincode)
            edittext.setHint(activity!!.getString(R.string.pincode))
            pincode.findViewById<TextView>(R.id.title).setText(activity!!.getString(R.string.pincode))
            pincode.findViewById<TextView>(R.id.error).visibility = View.GONE

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Unlike the other init methods this one has no try/catch, so any exception here propagates
     * out of onCreateView.
     */
    private fun initAddressView() {
        val edittext = address.findViewById(R.id.txtField) as EditText
        edittext.filters = arrayOf(InputFilter.LengthFilter(200))
        edittext.inputType = InputType.TYPE_CLASS_TEXT
        edittext.imeOptions = EditorInfo.IME_ACTION_NEXT
        // Starts one line tall and can grow to at most four lines as the text wraps.
        edittext.maxLines = 4
        edittext.setLines(1)
        edittext.setText(user.address)
        address.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.address)
        edittext.setHint(activity!!.getString(R.string.address))
        address.findViewById<TextView>(R.id.title).setText(activity!!.getString(R.string.address))
        address.findViewById<TextView>(R.id.error).visibility = View.GONE
    }

    override fun onClick(view: View?) {
        val id = view!!.id
        when (id) {
            // The request is sent only when validation passes. validateFields fills params just
            // before the call.
            R.id.btnUpdate -> if (validateFields())

                ApiUtils().callServiceObject(activity, APIServices.ServiceType.UPDATE_PROFILE, params, object : ServiceCallback {
                    override fun success(url: String, result: Any, msg: String) {
                        // Only a JSONObject result updates the stored user; any other result type
                        // succeeds without changing anything or showing a message.
                        if (result is JSONObject) {
                            // The server's version replaces the global user and is persisted. This
                            // fragment's own `user` is not refreshed here.
                            Constants.user = User.buildUser(result.toString())
                            Utilities.saveUser(activity, Constants.user)
                            ShowMessage(getString(R.string.profile_updated))
                        }
                    }

                    override fun fail(url: String, msg: String) {
                        ShowMessage(msg)
                    }

                    override fun cancel() {
                    }
                })
            R.id.mobile_verified -> {
                val mobileField = mobile.findViewById(R.id.txtField) as EditText
                val number = mobileField.text.toString()
                // A typed number equal to user.mobile is either the original number or one already
                // verified by OTP, so only a message is shown. Any other number starts
                // VerifyMobile. For example, changing one digit of the stored number leads to the
                // OTP request.
                if (user.mobile.equals(number))
                    ShowMessage("Mobile Number is verified")
                else
                    VerifyMobile(number)
            }
        }
    }

    /**
     * Shows the OTP entry sheet through HomeActivity.openBottombar, with a height of the screen
     * height in pixels minus 220dp converted to pixels. The view's callback receives the entered
     * code and sends it with the same mobile and email.
     */
    private fun ShowOtpView(mobileNumber: String) {
        otpview = OTPVerifyView(activity, RequestCallback { `object` ->
            // the backend checks the code the user typed against the one it sent by SMS
            val otpParams = HashMap<String, String>()
            otpParams["mobile"] = mobileNumber
            otpParams["email"] = user.email
            // The presence of the "otp" key is the only difference from the request VerifyMobile
            // sends to the same service type.
            otpParams["otp"] = `object`.toString()
            ApiUtils().callService(activity, APIServices.ServiceType.UPDATE_PROFILE_OTP, otpParams, object : ServiceCallback {
                override fun success(url: String, result: Any, msg: String) {
                    // This is the only place user.mobile changes. Once it matches the typed
                    // number, the check in validateFields passes on the next Update.
                    user.mobile = mobileNumber
                    mobile_verified.setImageResource(R.drawable.verified)
                    mobile.findViewById<TextView>(R.id.error).visibility = View.GONE
                    (activity as HomeActivity).closeBottombar()
                    ShowMessage(getString(R.string.number_verified))
                }

                override fun fail(url: String, msg: String) {
                    // The error is shown inside the OTP view and the sheet stays open, so the user
                    // can enter the code again.
                    otpview.showError(msg)
                }

                override fun cancel() {
                }
            })
        })
        (activity as HomeActivity).openBottombar(otpview, Utilities.heightPixels - Utilities.dpTopx(activity, 220f), RequestCallback { })
    }

    /**
     * The first UPDATE_PROFILE_OTP call carries only mobile and email. The code-entry sheet opens
     * only when the success result is a JSONObject; a failure shows the server message in a
     * Snackbar.
     */
    private fun VerifyMobile(mobileNumber: String) {
        val otpParams = HashMap<String, String>()
        otpParams["mobile"] = mobileNumber
        otpParams["email"] = user.email
        ApiUtils().callService(activity, APIServices.ServiceType.UPDATE_PROFILE_OTP, otpParams, object : ServiceCallback {
            override fun success(url: String, result: Any, msg: String) {
                if (result is JSONObject) {
                    ShowOtpView(mobileNumber)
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
     * Checks the fields in a fixed order: first name, last name, email, address, pincode, mobile.
     * It stops at the first failure and shows an error under that field only. Fields that passed
     * have their errors cleared, and errors under later fields keep whatever state they had. It
     * returns true only after rebuilding params.
     */
    private fun validateFields(): Boolean {
        val fname = firstname.findViewById(R.id.txtField) as EditText
        val lname = lastname.findViewById(R.id.txtField) as EditText
        val emailField = email.findViewById(R.id.txtField) as EditText
        val mobileField = mobile.findViewById(R.id.txtField) as EditText
        val addressField = address.findViewById(R.id.txtField) as EditText
        val pincodeField = pincode.findViewById(R.id.txtField) as EditText

        val sfirstname = fname.text.toString()
        val slastname = lname.text.toString()
        val semail = emailField.text.toString()
        val smobile = mobileField.text.toString()
        val saddress = addressField.text.toString()
        val spincode = pincodeField.text.toString()
        // An unpicked spinner yields "" for its id, and that empty id is still sent inside the
        // address object.
        val scountryid = if (selectedCountry != null) selectedCountry!!.country_id else ""
        val sstateid = if (selectedState != null) selectedState!!.state_id else ""
        val scityid = if (selectedCity != null) selectedCity!!.city_id else ""

        if (sfirstname.trim().isNotEmpty()) {
            removeError(firstname)
            if (slastname.trim().isNotEmpty()) {
                removeError(lastname)
                // The email must be non-empty and also match Patterns.EMAIL_ADDRESS.
                if (semail.trim().isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(semail).matches()) {
                    removeError(email)
                    if (saddress.trim().isNotEmpty()) {
                        removeError(address)
                        if (spincode.trim().isNotEmpty()) {
                            removeError(pincode)
                            // Patterns.PHONE accepts digits together with characters such as +,
                            // spaces, dashes and parentheses; the field's filter already caps the
                            // length at 10.
                            if (smobile.trim().isNotEmpty() && Patterns.PHONE.matcher(smobile).matches()) {
                                // Even when every other field is valid, a number that differs from
                                // the verified user.mobile fails validation and sends nothing. In
                                // that case the icon switches to not_verified and the error
                                // appears under the mobile field.
                                if (!smobile.equals(user.mobile, ignoreCase = true)) {
                                    mobile_verified.setImageResource(R.drawable.not_verified)
                                    showError(mobile, getString(R.string.unverified_number))
                                    return false
                                } else removeError(mobile)

                                mobile_verified.setImageResource(R.drawable.verified)
                                // Clearing first drops any keys left from an earlier attempt
                                // before the fresh values are written.
                                params.clear()
                                params["firstname"] = sfirstname
                                params["lastname"] = slastname
                                params["email"] = semail
                                params["mobile"] = smobile

                                // The location is sent as a nested object under "address". The
                                // state id goes under "region", and the typed address under
                                // "street".
                                val location = JsonObject()
                                location.addProperty("country", scountryid)
                                location.addProperty("region", sstateid)
                                location.addProperty("city", scityid)
                                location.addProperty("pincode", spincode)
                                location.addProperty("street", saddress)
                                params["address"] = location
                                return true
                            } else {
                                showError(mobile, getString(R.string.mandatoryfield))
                                return false
                            }
                        } else {
                            showError(pincode, getString(R.string.mandatoryfield))
                            return false
                        }
                    } else {
                        showError(address, getString(R.string.mandatoryfield))
                        return false
                    }
                } else {
                    showError(email, getString(R.string.email_error))
                    return false
                }
            } else {
                showError(lastname, getString(R.string.mandatoryfield))
                return false
            }
        } else {
            showError(firstname, getString(R.string.mandatoryfield))
            return false
        }
    }

    /**
     * Makes the container's error TextView visible and sets the message text.
     */
    private fun showError(view: View, msg: String) {
        view.findViewById<View>(R.id.error).visibility = View.VISIBLE
        (view.findViewById<View>(R.id.error) as TextView).text = msg
    }

    private fun removeError(view: View) {
        view.findViewById<View>(R.id.error).visibility = View.GONE
    }

    /**
     * Anchored on the root view v, so it can only run after onCreateView has assigned v.
     */
    private fun ShowMessage(message: String) {
        Snackbar.make(v, message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Sends an empty parameter map, which shadows the params field. setCanCancel(false) is applied
     * to this request. A successful ArrayList result is cached in Constants.location, so later
     * openings of this fragment skip the call. On failure a Toast is shown and the spinners stay
     * empty.
     */
    private fun loadLocationData() {
        val params = HashMap<String, String>()
        ApiUtils().setCanCancel(false).callService(context, APIServices.ServiceType.DEALER_FILTERS, params, object : ServiceCallback {
            override fun success(url: String, result: Any, msg: String) {
                if (result is java.util.ArrayList<*>) {
                    Constants.location = Location.build(result)
                    designLocations()
                }
            }

            override fun fail(url: String, msg: String) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }

            override fun cancel() {}
        })
    }

    /**
     * Only the country adapter is filled here. The state and city adapters are filled by the
     * listeners that initSpinners attaches, once a country selection is delivered.
     */
    private fun designLocations() {
        countryLocationAdapter!!.updateAdapter(Constants.location.countries)
        initSpinners()
    }

    /**
     * Restores the selections in the order country, state, city. Each later step needs the earlier
     * selection; a null one makes `!!` throw, and the catch then skips the remaining steps.
     */
    private fun loadInitialData() {
        try {
            if (user != null) {
                val userCountryId = user.countryid
                if (userCountryId != null && userCountryId.isNotEmpty()) {
                    val countryPosition = Constants.location.countryPos(userCountryId)
                    country.setSelection(countryPosition)
                    selectedCountry = Constants.location.countries[countryPosition]
                }

                val userStateId = user.stateid
                if (userStateId != null && userStateId.isNotEmpty()) {
                    val statePosition = Constants.location.statePos(userStateId, selectedCountry!!)
                    state.setSelection(statePosition)
                    selectedState = Constants.location.listofStates(selectedCountry!!.country_id)[statePosition]
                }

                val userCityId = user.cityid
                if (userCityId != null && userCityId.isNotEmpty()) {
                    val cityPosition = Constants.location.cityPos(userCityId, selectedState!!)
                    city.setSelection(cityPosition)
                    selectedCity = Constants.location.listofCity(selectedState!!.state_id, selectedCountry!!.country_id)[cityPosition]
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }


    }

    /**
     * A single adapter type serves all three spinners. getView picks the name by the entity's
     * runtime class, so a Country shows country_name and so on. The fragment is held only for its
     * context. getDropDownView is not overridden, so the dropdown rows use this same view.
     */
    class LocationAdapter<T>(private val fragment: EditProfileFragment, entities: List<T>) : BaseAdapter() {
        /**
         * Holds its own ArrayList. The init block and updateAdapter copy the given elements into
         * it, so later changes to the caller's list do not affect the adapter's contents.
         */
        var list: ArrayList<T> = ArrayList()

        init {
            list.clear()
            list.addAll(entities)
        }

        fun updateAdapter(entities: List<T>) {
            list.clear()
            list.addAll(entities)
            // Without this call the spinner would keep showing the previous rows and count.
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(i: Int): T {
            return list[i]
        }

        /**
         * The position doubles as the item id, since the entities are looked up by index.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            // A recycled view is reused as-is; only a missing one is inflated from
            // view_dropdown_item.
            val itemView = view ?: LayoutInflater.from(fragment.context).inflate(R.layout.view_dropdown_item, null)
            val entity = list[i]
            if (entity is Location.State) {
                (itemView.findViewById(R.id.itemname) as TextView).text = entity.state_name
            } else if (entity is Location.Country) {
                (itemView.findViewById(R.id.itemname) as TextView).text = entity.country_name

            } else if (entity is Location.City) {
                (itemView.findViewById(R.id.itemname) as TextView).text = entity.city_name
            }

            return itemView
        }
    }

    /**
     * Attaches the three listeners before setting the country selection, so the resulting callback
     * cascades from country to state to city. Example: a saved country at position 2 selects
     * countries[2] and loads its states. The first-time flag then restores the saved state, and
     * the state listener restores the saved city. Later country changes reset state and city to
     * position 0.
     */
    private fun initSpinners() {
        country.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                // Here i indexes Constants.location.countries, the same list designLocations gave
                // the adapter, so spinner positions and list indices line up.
                selectedCountry = Constants.location.countries[i]
                val statesList = Constants.location.listofStates(selectedCountry!!.country_id)
                stateLocationAdapter!!.updateAdapter(statesList)
                // On the first call this restores the user's saved state, and any lookup exception
                // is ignored. The flag is cleared in finally, so every later country change takes
                // the default branch.
                if (user != null && firstStateSelection) {
                    try {
                        val stateid = user.stateid
                        if (stateid != null && stateid.isNotEmpty()) {
                            val statePosition = Constants.location.statePos(stateid, selectedCountry!!)
                            state.setSelection(statePosition)
                            selectedState = Constants.location.listofStates(selectedCountry!!.country_id)[statePosition]
                        }
                    } catch (ex: Exception) {

                    } finally {
                        firstStateSelection = false
                    }
                } else if (statesList.isNotEmpty()) {
                    // Defaults to the first state and refreshes the city list right away, so
                    // cities match the new state. When the country has no states, the city list is
                    // emptied instead.
                    selectedState = Constants.location.listofStates(selectedCountry!!.country_id)[0]
                    state.setSelection(0)
                    val cityList = Constants.location.listofCity(selectedState!!.state_id, selectedCountry!!.country_id)
                    cityLocationAdapter!!.updateAdapter(cityList)

                    if (cityList.isNotEmpty()) {
                        selectedCity = cityList[0]
                        city.setSelection(0)
                    }
                } else
                    cityLocationAdapter!!.updateAdapter(emptyList())
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        state.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {

                // Here i indexes listofStates for the current country, the same list the country
                // listener last gave the state adapter.
                selectedState = Constants.location.listofStates(selectedCountry!!.country_id)[i]
                val list = Constants.location.listofCity(selectedState!!.state_id, selectedCountry!!.country_id)
                cityLocationAdapter!!.updateAdapter(list)

                // On the first call this restores the saved city by position in the freshly loaded
                // list. After that, a state change defaults to the first city when the list is not
                // empty.
                if (user != null && firstCitySelection) {
                    try {
                        val cityid = user.cityid
                        if (cityid != null && cityid.isNotEmpty()) {
                            val citypos = Constants.location.cityPos(cityid, selectedState!!)
                            city.setSelection(citypos)
                            selectedCity = list[citypos]
                        }
                    } catch (ex: Exception) {
                    } finally {
                        firstCitySelection = false
                    }
                } else if (list.isNotEmpty()) {
                    selectedCity = list[0]
                    city.setSelection(0)
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        city.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                // Recomputes the city list from the current country and state rather than reading
                // it from the adapter, so selectedState and selectedCountry must already be set.
                selectedCity = Constants.location.listofCity(selectedState!!.state_id, selectedCountry!!.country_id)[i]
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        // Applies the saved country once. This setSelection leads to the country listener, which
        // uses the first-time flags to restore the saved state and city.
        if (user != null && firstCountrySelection && user.countryid != null && user.countryid.isNotEmpty()) {
            val cpos = Constants.location.countryPos(user.countryid)
            country.setSelection(cpos)
            selectedCountry = Constants.location.countries[cpos]
            firstCountrySelection = false
        }
    }


}
