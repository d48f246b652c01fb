/*
 * Builds the filter panel in code. The three spinners share one selection listener, so choosing a
 * country rebuilds the states, and choosing a state rebuilds the cities, each reset to its first
 * entry. The view owns the three backing lists and NameAdapter wraps them, so every change is a
 * clear, a refill and a notifyDataSetChanged on the same list object. Location data comes from the
 * shared Constants.location cache; when that is empty, one DEALER_FILTERS request fills the cache
 * before the countries are shown.
 */
package com.zalsavel.trumpet.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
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

/**
 * Dealer filter panel for the bottom bar: country, state and city spinners built from the
 * dealer_filter locations (Constants.location, fetched once if missing). The button reports a
 * JsonObject holding the chosen ids under "country", "state" and "city"; a placeholder ("Select
 * ...", id "0") or an "All" entry adds no key, so an empty object means no filter.
 */
public class DealerFilterView extends LinearLayout implements AdapterView.OnItemSelectedListener {

    private final Context context;
    /**
     * The adapters hold these lists by reference, so they are refilled in place and never
     * replaced.
     */
    private final List<Location.Country> countries = new ArrayList<>();
    private final List<Location.State> states = new ArrayList<>();
    private final List<Location.City> cities = new ArrayList<>();
    private final Spinner countrySpinner, stateSpinner, citySpinner;

    public DealerFilterView(Context context, RequestCallback requestCallback) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bg_product_detail);
        int pad = Utilities.dpTopx(context, 16);
        setPadding(pad, pad, pad, pad);

        // The order of these calls sets the top-to-bottom order of the spinners, and the button is
        // added last, below them.
        countrySpinner = addSpinner(countries);
        stateSpinner = addSpinner(states);
        citySpinner = addSpinner(cities);

        CustomButton apply = new CustomButton(context, null);
        apply.setText(R.string.ok);
        // The filter is built from the selections at the moment of the tap, not as they change.
        apply.setOnClickListener(v -> requestCallback.result(buildFilter()));
        addView(apply, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // With a filled cache the countries show at once; otherwise they appear after the request
        // returns.
        if (Constants.location == null) {
            loadLocationData();
        } else {
            showCountries();
        }
    }

    private Spinner addSpinner(List<?> entries) {
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(new NameAdapter(entries));
        spinner.setOnItemSelectedListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = Utilities.dpTopx(context, 16);
        addView(spinner, params);
        return spinner;
    }

    /** Starts on India ("IN"), the country the rest of the app uses, or on the placeholder. */
    private void showCountries() {
        countries.clear();
        countries.addAll(Constants.location.getCountries());
        ((BaseAdapter) countrySpinner.getAdapter()).notifyDataSetChanged();
        int position = Constants.location.countryPos("IN");
        // setSelection can also fire onItemSelected later, which repeats the same rebuild; the
        // direct showStates call fills the lists at once.
        countrySpinner.setSelection(position);
        showStates(countries.get(position));
    }

    private void showStates(Location.Country country) {
        states.clear();
        // "All States" has id "", so addId skips it. Server entries with id "0" are dropped, so
        // only this one catch-all entry remains.
        states.add(Location.Companion.buildState("", "All States"));
        for (Location.State state : country.getStates()) {
            if (!state.getState_id().equals("0")) states.add(state);
        }
        ((BaseAdapter) stateSpinner.getAdapter()).notifyDataSetChanged();
        stateSpinner.setSelection(0);
        // Refilling the cities for the first entry means a country change always resets the city
        // spinner too.
        showCities(states.get(0));
    }

    private void showCities(Location.State state) {
        cities.clear();
        // Location.City is an inner class, so a Location instance is needed to create one. Only a
        // name is set on this entry.
        Location.City all = new Location().new City();
        all.setCity_name("All Cities");
        cities.add(all);
        for (Location.City city : state.getCities()) {
            if (!city.getCity_id().equals("0")) cities.add(city);
        }
        ((BaseAdapter) citySpinner.getAdapter()).notifyDataSetChanged();
        citySpinner.setSelection(0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinners are told apart by identity because one listener serves all three; a city choice
        // needs no rebuild.
        if (parent == countrySpinner) {
            showStates(countries.get(position));
        } else if (parent == stateSpinner) {
            showCities(states.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private JsonObject buildFilter() {
        JsonObject filter = new JsonObject();
        // The >= 0 check covers an empty spinner, whose position is INVALID_POSITION (-1), e.g.
        // when the location request failed or was cancelled.
        if (countrySpinner.getSelectedItemPosition() >= 0)
            addId(filter, "country", countries.get(countrySpinner.getSelectedItemPosition()).getCountry_id());
        if (stateSpinner.getSelectedItemPosition() >= 0)
            addId(filter, "state", states.get(stateSpinner.getSelectedItemPosition()).getState_id());
        if (citySpinner.getSelectedItemPosition() >= 0)
            addId(filter, "city", cities.get(citySpinner.getSelectedItemPosition()).getCity_id());
        return filter;
    }

    private static void addId(JsonObject filter, String key, String id) {
        // Example: state "" (All States) or "0" adds nothing, while "27" adds "state":"27".
        if (!id.isEmpty() && !id.equals("0")) filter.addProperty(key, id);
    }

    private void loadLocationData() {
        // The empty map sends no parameters. Only an ArrayList result fills the cache and the
        // spinners; any other result leaves both untouched.
        new ApiUtils().callService(context, APIServices.ServiceType.DEALER_FILTERS, new HashMap<>(), new ServiceCallback() {
            @Override
            public void success(String url, Object result, String msg) {
                if (result instanceof ArrayList) {
                    Constants.location = Location.Companion.build((ArrayList<?>) result);
                    showCountries();
                }
            }

            @Override
            public void fail(String url, String msg) {
                // Constants.location stays null here, so the next panel fetches the data again.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void cancel() {
                // The spinners stay empty; the button then reports an empty filter.
            }
        });
    }

    /**
     * Shows the name of whichever Location type a list holds; any entry that is not a Country or a
     * State is cast to City.
     */
    class NameAdapter extends BaseAdapter {
        private final List<?> entries;

        NameAdapter(List<?> entries) {
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, because the lists carry no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // BaseAdapter's getDropDownView falls back to getView, so this view serves both
                // the closed spinner and its dropdown rows.
                view = LayoutInflater.from(context).inflate(R.layout.view_location_dropdown_item, null);
            }
            Object entry = entries.get(position);
            String name = entry instanceof Location.Country ? ((Location.Country) entry).getCountry_name()
                    : entry instanceof Location.State ? ((Location.State) entry).getState_name()
                    : ((Location.City) entry).getCity_name();
            ((TextView) view.findViewById(R.id.itemname)).setText(name);
            return view;
        }
    }
}
