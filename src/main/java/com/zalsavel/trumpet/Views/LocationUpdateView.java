/*
 * Shows a 200dp-tall panel with a spinner of states, filled from the location data cached in
 * Constants.location, or fetched from the DEALER_FILTERS service when that cache is still null,
 * with an "All" entry with an empty id placed first. Once the list is filled, the state whose id
 * matches the stored user location is preselected. The btnCancel button passes the spinner's
 * selected Location.State to the RequestCallback, and a cancelled service call passes null. The
 * inner adapter reads the same states list, so each change to that list is followed by
 * notifyDataSetChanged.
 */
package com.zalsavel.trumpet.Views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsavel.trumpet.Pojo.Location;
import com.zalsavel.trumpet.Pojo.RequestCallback;
import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Utilities.Constants;
import com.zalsavel.trumpet.Utilities.Utilities;
import com.zalsavel.trumpet.Webservice.APIServices;
import com.zalsavel.trumpet.Webservice.ApiUtils;
import com.zalsavel.trumpet.Webservice.ServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LocationUpdateView extends RelativeLayout {

    private Context context;
    private Spinner locationSpinner;
    private RequestCallback requestCallback;
    private LocationAdapter locationAdapter;
    /**
     * Backing list for LocationAdapter; once filled, index 0 is the "All" entry, so spinner
     * positions map directly to indices here.
     */
    private List<Location.State> states = new ArrayList<>();

    /**
     * Only this constructor stores requestCallback, and it does so before init() because the
     * button listener and the cancel path read it.
     */
    public LocationUpdateView(Context context, RequestCallback requestCallback) {
        super(context);
        this.context = context;
        this.requestCallback = requestCallback;
        init();
    }

    public LocationUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LocationUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Available from API 21; it stores no context and does not call init(), so no content is
     * inflated.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LocationUpdateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The adapter is attached before the list is filled, so the later notifyDataSetChanged calls
     * reach the spinner.
     */
    private void init() {
        setBackgroundResource(R.drawable.bg_product_detail);

        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_location_update,null);
        locationSpinner = view.findViewById(R.id.locationSpinner);
        locationAdapter = new LocationAdapter();
        locationSpinner.setAdapter(locationAdapter);

        view.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCallback.result(locationSpinner.getSelectedItem());
            }
        });

        // The fixed 200dp height is converted to pixels for the device's density.
        addView(view,new LayoutParams(LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 200)));
        if(Constants.location == null) {
            loadLocationData();
        } else {
            states.clear();
            // Same fill sequence as the service success path: states for country code "IN", then
            // "All" inserted at index 0, so three states become four rows with All first.
            states.addAll(Constants.location.listofStates("IN"));
            states.add(0, Location.Companion.buildState("", "All"));
            locationAdapter.notifyDataSetChanged();
            setUserLocation();
        }
    }

    /**
     * Compares the saved location with each state's id, ignoring case, and selects that row. An
     * empty saved value leaves the default selection at index 0 (All). If several ids matched, the
     * last match would win because the loop does not stop early.
     */
    private void setUserLocation() {
        String userLocation = Utilities.getUserLocation(context);
        if(!userLocation.isEmpty()) {
            for(Location.State state:states) {
                if(state.getState_id().equalsIgnoreCase(userLocation)) {
                    locationSpinner.setSelection(states.indexOf(state));
                }
            }
        }
    }

    /**
     * Sends an empty parameter map. On success, the response list of maps is built into a Location
     * and cached in Constants.location, so later panels reuse it without another call.
     */
    private void loadLocationData() {
        HashMap<String, String> input = new HashMap<>();
        ApiUtils apiUtils = new ApiUtils();
        apiUtils.callService(context, APIServices.ServiceType.DEALER_FILTERS, input, new ServiceCallback() {
            @Override
            public void success(@NotNull String tag, @NotNull Object locationObj, @NotNull String message) {
                // A response that is not an ArrayList is ignored, and the list stays as it was.
                if(locationObj != null && locationObj instanceof ArrayList) {
                    Constants.location = Location.Companion.build((ArrayList<HashMap<String,Object>>)locationObj);
                    states.clear();
                    states.addAll(Constants.location.listofStates("IN"));
                    states.add(0,Location.Companion.buildState("","All"));
                    locationAdapter.notifyDataSetChanged();
                    setUserLocation();
                }
            }

            @Override
            public void fail(@NotNull String code, @NotNull String message) {
                // Failure only shows the message; the RequestCallback is not invoked.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void cancel() {
                requestCallback.result(null);
            }
        });
    }

    /**
     * Uses the position as the item id. Each row shows the state's name and reuses a recycled row
     * view when one is given. BaseAdapter's default dropdown view also goes through getView.
     */
    class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return states.size();
        }

        @Override
        public Object getItem(int position) {
            return states.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if(view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_location_dropdown_item,null);
            }
            ((TextView) view.findViewById(R.id.itemname)).setText(states.get(position).getState_name());
            return view;
        }
    }

}
