/*
 * Shows a two-panel filter picker: one panel lists the filters and a strip of chosen values, and
 * the other lists a filter's values or shows a price range slider. The code slides between the
 * panels by animating their x positions. initialize must run first, because it supplies the
 * filters, the panel width and the callback, adds both panels and rebuilds the selection from
 * filters applied earlier. Each tap edits the shared addedFilters map, keyed by filter code and
 * then by value label. Apply hands that map to the callback, and Close hands it null.
 */
package com.zalsavel.trumpet.Views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavel.trumpet.Pojo.RequestCallback;
import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONObject;

public class FilterView extends FrameLayout implements View.OnClickListener {
    /**
     * Kept for inflating layouts, for dp conversion and for the spacer views added to the chip
     * strip.
     */
    private Context context;

    /**
     * keyView holds the filter list with the close, clear and apply buttons. valueView holds one
     * filter's values or its range slider, with back and done buttons.
     */
    private View keyView, valueView;
    public FilterView(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public FilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }
    private HorizontalScrollView selectedItemsLay;
    private LinearLayout selectedItemContainer;
    private ImageButton btnClose;
    private CustomButton btnClearAll, btnApplyFilter;
    private RecyclerView keyRecyclerView;

    private ImageButton btnback;
    private CustomSemiBoldTextView txtKey;
    private CustomButton btnDone;
    private RecyclerView valueRecyclerView;
    private RangeSeekBar rSeekbar;
    private RelativeLayout rangeLay;
    private CustomTextView maxPrice, minPrice;
    /**
     * Inflates both panels and wires their buttons and lists. Nothing here is added to the layout;
     * initialize adds the panels once the width is known.
     */
    private void init(){
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyView = layoutInflater.inflate(R.layout.view_filter_key, null);

        selectedItemsLay = keyView.findViewById(R.id.selectedItemsLay);
        selectedItemContainer = keyView.findViewById(R.id.selectedItemContainer);

        btnClose  = keyView.findViewById(R.id.btnClose);
        btnClearAll = keyView.findViewById(R.id.btnClearAll);
        btnApplyFilter = keyView.findViewById(R.id.btnApplyFilter);
        keyRecyclerView = keyView.findViewById(R.id.keyRecyclerView);

        valueView = layoutInflater.inflate(R.layout.view_filter_value, null);
        btnback = valueView.findViewById(R.id.btnback);
        txtKey = valueView.findViewById(R.id.txtKey);
        btnDone = valueView.findViewById(R.id.btnDone);
        valueRecyclerView = valueView.findViewById(R.id.valueRecyclerView);
        rSeekbar  = valueView.findViewById(R.id.rSeekbar);
        rangeLay = valueView.findViewById(R.id.rangeLay);
        maxPrice = valueView.findViewById(R.id.maxPrice);
        minPrice = valueView.findViewById(R.id.minPrice);
        // Every button reports to this view's onClick, which tells them apart by view id.
        btnClose.setOnClickListener(this);
        btnClearAll.setOnClickListener(this);
        btnApplyFilter.setOnClickListener(this);
        btnback.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        // One adapter class serves both lists, and the type string picks the row layout and the
        // data source.
        filterkeyAdapter = new FilterAdapter("key");
        keyRecyclerView.setAdapter(filterkeyAdapter);
        filterValueAdapter= new FilterAdapter("value");
        valueRecyclerView.setAdapter(filterValueAdapter);
        keyRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        valueRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        keyRecyclerView.addItemDecoration( new Utilities.VerticalItemDecoration(Utilities.dpTopx(context, 1)));
        valueRecyclerView.addItemDecoration( new Utilities.VerticalItemDecoration(Utilities.dpTopx(context, 1)));
        // A range filter keeps a single value holding the currently selected bounds.
        rSeekbar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            minPrice.setText("₹ "+minValue);
            maxPrice.setText("₹ "+maxValue);
            // For example, dragging to 200 and 1500 makes a value labelled "₹ 200 - ₹ 1500" with
            // value "200-1500" and bounds 200 and 1500. It uses selectedFilter, which is set when
            // a range filter's row is tapped in the key list.
            FilterValue filter = new FilterValue().set("₹ "+minValue+" - ₹ "+maxValue, selectedFilter.code,minValue.toString()+"-"+maxValue.toString(), true, (int) minValue, (int) maxValue);
            selectedFilter.filterValues.clear();
           selectedFilter.filterValues.add(filter);
            // A range filter's entry is keyed by its label, as initialize restores it. Clearing
            // first keeps one entry per range filter.
            if (addedFilters.containsKey(selectedFilter.code)){
                addedFilters.get(selectedFilter.code).clear();
                addedFilters.get(selectedFilter.code).put(filter.label, filter);
            }else {

                HashMap<String, FilterValue> addedFilter = new HashMap<>();
                addedFilter.put(filter.label, filter);
                addedFilters.put(selectedFilter.code, addedFilter);
            }
            // Redraws the chip strip so that the new range label replaces the old one.
            updateSelectedFilterLay();
        });
    }

    /**
     * Both adapters read view state (filters, filterValues, selectedFilter) rather than holding
     * lists of their own.
     */
    private FilterAdapter<Filter> filterkeyAdapter;
    private FilterAdapter<Filter> filterValueAdapter ;
    /**
     * Filters supplied by initialize, in display order. Clear All and the key list walk this list.
     */
    private List<Filter> filters = new ArrayList<>();
    /**
     * Points at selectedFilter's own value list after a non-range key row is tapped, so marking a
     * value here marks it in the filter itself.
     */
    private List<FilterValue> filterValues = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private RequestCallback requestCallback;
    /**
     * Width of each panel and the offset that hides the value panel off to the right. moveToValue
     * slides the key panel to minus this width.
     */
    private int width =0;
    /**
     * appliedFilters has the same shape as addedFilters, filter code then label then value. Values
     * are matched by label, so a label must match exactly to be restored.
     */
    public void initialize( List<Filter> filters, HashMap<String, HashMap<String , FilterValue>> appliedFilters, int width,  RequestCallback requestCallback){
        this.filters = filters;
        this.width = width;
        this.appliedFilters = appliedFilters;
        this.requestCallback = requestCallback;
        // Starts with the value panel parked just past the right edge and the key panel in view.
        valueView.setX(width);
        keyView.setX(0);
        // The key panel is added second, so it is drawn above the value panel where the two
        // overlap during a slide.
        addView(valueView, new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(keyView, new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The working selection is always rebuilt from appliedFilters rather than carried over
        // from an earlier call.
        this.addedFilters.clear();
        // With no applied filters, addedFilters stays empty and the chip strip is not redrawn.
        if(appliedFilters != null && appliedFilters.size()>0){
            for (Filter filter: filters){
                if(appliedFilters.containsKey(filter.code)){
                    // A range filter rebuilt from a reply gets back its applied bounds.
                    if (filter.type.equalsIgnoreCase("range") && !appliedFilters.get(filter.code).isEmpty()) {
                        filter.filterValues.clear();
                        filter.filterValues.addAll(appliedFilters.get(filter.code).values());
                    }
                    // Filters whose code is in appliedFilters get each value marked or unmarked by
                    // label. Filters that are absent keep whatever isSelected they already had.
                    for(FilterValue filterValue : filter.filterValues){
                        if(appliedFilters.get(filter.code).containsKey(filterValue.label)){
                            filterValue.isSelected=true;
                            if(addedFilters.containsKey(filter.code)){
                                if(!addedFilters.get(filter.code).containsKey(filterValue.label)){
                                    addedFilters.get(filter.code).put(filterValue.label, filterValue);
                                }
                            }else {
                                HashMap<String, FilterValue> addedFilter = new HashMap<>();
                                addedFilter.put(filterValue.label, filterValue);
                                addedFilters.put(filter.code, addedFilter);
                            }
                        }else {
                            filterValue.isSelected=false;
                        }
                    }
                }
            }
            // Shows one chip for each restored value.
            updateSelectedFilterLay();
        }
        // Only the key list is refreshed here. The value list is refreshed when a key row is
        // tapped.
        filterkeyAdapter.notifyDataSetChanged();
    }
    /**
     * The working selection, filter code then label then FilterValue. Value taps, the range
     * slider, chip removal and Clear All all edit it, and Apply passes it out.
     */
    private HashMap<String, HashMap<String , FilterValue>> addedFilters = new HashMap<>();
    /**
     * Holds the map given to initialize. Only initialize reads it.
     */
    private HashMap<String, HashMap<String , FilterValue>> appliedFilters = new HashMap<>();
    /**
     * Returns the same map the view keeps editing, so later taps show up in it.
     */
    public HashMap<String, HashMap<String , FilterValue>> getAddedFilters(){
        return this.addedFilters;
    }
    /**
     * Rebuilds the chip strip from scratch. Each selected value becomes a chip with its label and
     * a remove button, followed by a 10 dp spacer. Codes whose inner map is empty add no chips.
     */
    private void updateSelectedFilterLay(){
        selectedItemContainer.removeAllViews();
        for (HashMap.Entry<String, HashMap<String , FilterValue>> filterEntry: addedFilters.entrySet()){
            for (HashMap.Entry<String, FilterValue> valueEntry: filterEntry.getValue().entrySet()){
                View   itemView =  layoutInflater.inflate(R.layout.view_selected_filter_item, null);
                TextView key =itemView.findViewById(R.id.key);
                 key.setText(valueEntry.getValue().label);
                 View btnRemove = itemView.findViewById(R.id.btnRemove);
                btnRemove.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the entry from addedFilters and unmarks the value, then redraws
                        // the strip.
                        filterEntry.getValue().remove(valueEntry.getKey());
                        // The inner map may be left empty under its code. A later tap on a value
                        // of that filter then adds to that empty map instead of making a new one.
                        valueEntry.getValue().isSelected = false;
                        updateSelectedFilterLay();
                    }
                });
                // The chip and the spacer are added as a pair, so the strip holds twice as many
                // views as there are selected values.
                selectedItemContainer.addView(itemView,  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                selectedItemContainer.addView(new View(context),  new RelativeLayout.LayoutParams(Utilities.dpTopx(context, 10), RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Dispatches on view id, so a button must carry the id listed here to be handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Hands over the live selection map. What happens next, such as hiding this view, is
            // up to the callback.
            case R.id.btnApplyFilter:
                if (requestCallback != null){
                    requestCallback.result(addedFilters);
                }
                break;
            // Empties the selection and puts every range filter back to a single value spanning
            // its full bounds. For min 0 and max 2000 that value is labelled "₹ 0 - ₹ 2000". The
            // loop then unmarks every value, including the new range value, which was built as
            // selected.
            case R.id.btnClearAll:
                addedFilters.clear();
                for (Filter filter: filters){
                    if (filter.type.equalsIgnoreCase("range")){
                        filter.filterValues.clear();
                        FilterValue filterValue =   new FilterValue().set("₹ "+filter.min+" - ₹ "+filter.max, filter.code,filter.min+"-"+filter.max, true, filter.min, filter.max);
                        filter.filterValues.add(filterValue);
                    }
                    for (FilterValue filterValue: filter.filterValues){
                        filterValue.isSelected = false;
                    }

                }
                // Only the key list is refreshed, and the chip strip is emptied directly rather
                // than rebuilt.
                filterkeyAdapter.notifyDataSetChanged();
                selectedItemContainer.removeAllViews();
                break;
            // A null result tells the callback that the picker was dismissed without applying.
            case R.id.btnClose:
                if (requestCallback != null){
                    requestCallback.result(null);
                }
                break;
            // Done and Back behave the same way. Taps are already recorded in addedFilters, so
            // leaving the value panel has nothing to commit.
            case R.id.btnDone:
                moveToKey();
                break;
            case R.id.btnback:
                moveToKey();
                break;
        }
    }

    /**
     * Brings the key panel back to 0 while the value panel returns to the right edge, both over
     * 500 ms.
     */
    private void moveToKey() {
        ObjectAnimator keyAnimation = ObjectAnimator.ofFloat(keyView, "x", 0);
        ObjectAnimator valueAnimation = ObjectAnimator.ofFloat(valueView, "x", width);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(keyAnimation, valueAnimation);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * Mirror of moveToKey: the key panel exits to the left by one width as the value panel slides
     * in to 0.
     */
    private void moveToValue() {
        ObjectAnimator keyAnimation = ObjectAnimator.ofFloat(keyView, "x", -width);
        ObjectAnimator valueAnimation = ObjectAnimator.ofFloat(valueView, "x", 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(keyAnimation, valueAnimation);
        animatorSet.setDuration(500);
        animatorSet.start();
    }
    /**
     * The filter whose values panel is open. It is set by a key row tap, and the value adapter and
     * the range listener depend on it.
     */
    private Filter selectedFilter ;


    /**
     * The type string, "key" or "value", is fixed at construction and chooses the layout, the
     * binding and the item count. Any other string gives null holders and a count of 0.
     */
    class FilterAdapter<T> extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private String type ;
        public FilterAdapter(String type) {
            this.type = type;
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (type){
                case "key":
                    return new FilterKeyViewHolder(layoutInflater.inflate(R.layout.view_filter_key_item, null));
                case "value":
                    return new FilterValueViewHolder(layoutInflater.inflate(R.layout.view_filter_value_item, null));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            switch (type){
                case "key":
                    Filter filter = filters.get(position);
                    FilterKeyViewHolder filterKeyViewHolder = (FilterKeyViewHolder)holder;
                    filterKeyViewHolder.bindView(filter);
                    filterKeyViewHolder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fills the value panel for the tapped filter before sliding to it, so
                            // the panel is up to date when it comes into view.
                            selectedFilter = filter;
                            txtKey.setText(selectedFilter.name);
                            if (selectedFilter.type.equalsIgnoreCase("range")){
                                rangeLay.setVisibility(VISIBLE);
                                valueRecyclerView.setVisibility(GONE);
                                rSeekbar.setRangeValues(selectedFilter.min, selectedFilter.max);
                                // Reads the first entry, which for a range filter holds the
                                // current bounds. build gives a range filter one such entry, Clear
                                // All restores one, and initialize replaces the list only with a
                                // non-empty applied set, so the list is not empty here.
                                rSeekbar.setSelectedMinValue(selectedFilter.filterValues.get(0).min);
                                rSeekbar.setSelectedMaxValue(selectedFilter.filterValues.get(0).max);
                                minPrice.setText("₹ "+selectedFilter.filterValues.get(0).min);
                                maxPrice.setText("₹ "+selectedFilter.filterValues.get(0).max);
                            }else {
                                rangeLay.setVisibility(GONE);
                                valueRecyclerView.setVisibility(VISIBLE);
                                // Shares the filter's list rather than copying it, so
                                // getItemCount, which reads selectedFilter.filterValues, and this
                                // binding see the same list.
                                filterValues = selectedFilter.filterValues;
                                filterValueAdapter.notifyDataSetChanged();
                            }
                            moveToValue();
                        }
                    });
                    filterKeyViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 50)));
                    break;
                case "value":
                    if(selectedFilter!= null){
                        // Binding is skipped until a filter is chosen, which matches getItemCount
                        // returning 0 for the value list while selectedFilter is null.
                        FilterValue filterValue = filterValues.get(position);
                        FilterValueViewHolder   filterValueViewHolder = (FilterValueViewHolder)holder;
                        filterValueViewHolder.bindView(filterValue);

                        filterValueViewHolder.itemView.setOnClickListener(v -> {
                            if(addedFilters.containsKey(selectedFilter.code)){
                                // A "single" filter keeps only the last tapped value. Any other
                                // type adds the value if it is absent, and tapping it again
                                // removes it.
                                if(selectedFilter.type.equalsIgnoreCase("single")){
                                    addedFilters.get(selectedFilter.code).clear();
                                    addedFilters.get(selectedFilter.code).put(filterValue.label, filterValue);
                                }else {
                                    if(!addedFilters.get(selectedFilter.code).containsKey(filterValue.label)){
                                        addedFilters.get(selectedFilter.code).put(filterValue.label, filterValue);
                                    }else {
                                        addedFilters.get(selectedFilter.code).remove(filterValue.label);
                                    }
                                }

                            }else {
                                // The first tap on a filter always records the value, whatever the
                                // filter type. Example for a multi-select filter: tapping "Red"
                                // adds it, tapping "Blue" gives {Red, Blue}, and tapping "Red"
                                // again leaves {Blue}. For a "single" filter holding "Red",
                                // tapping "Blue" leaves {Blue}.
                                HashMap<String, FilterValue> addedFilter = new HashMap<>();
                                addedFilter.put(filterValue.label, filterValue);
                                addedFilters.put(selectedFilter.code, addedFilter);
                            }


                            // Indicators are repainted through each value's stored ImageView
                            // rather than by notifying the adapter. A value is shown as selected
                            // while addedFilters holds its label for this code.
                            for (FilterValue listedValue: filterValues){
                                if(addedFilters.get(selectedFilter.code).containsKey(listedValue.label)){
                                    listedValue.isSelected=true;
                                }else {
                                    listedValue.isSelected=false;
                                }
                                if(listedValue.view!=null)
                                {
                                    listedValue.view.setImageResource(listedValue.isSelected ? R.drawable.selected : R.drawable.unselected);
                                }
                            }
                            // Keeps the chip strip in step with the indicators that were just
                            // repainted.
                            updateSelectedFilterLay();
                        });
                        filterValueViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 50)));
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The value count comes from selectedFilter rather than filterValues. The two are the
            // same list once a non-range key row has been tapped.
            switch (type){
                case "key":

                    return    filters.size();
                case "value":
                    if(selectedFilter != null){
                        return   selectedFilter.filterValues.size();
                    }

            }
            return 0;
        }
        class FilterKeyViewHolder extends  RecyclerView.ViewHolder{

            /**
             * Key rows are looked up again on each bind, and only the filter name is shown.
             */
            public FilterKeyViewHolder(@NonNull View itemView) {
                super(itemView);
            }
            public void bindView(Filter filter){
                ((CustomTextView)itemView.findViewById(R.id.key)).setText(filter.name);
            }
        }

        class FilterValueViewHolder extends  RecyclerView.ViewHolder{
            private CustomTextView value;
            private ImageView selectedIndicator;
            public FilterValueViewHolder(@NonNull View itemView) {
                super(itemView);
                value = itemView.findViewById(R.id.value);
                selectedIndicator = itemView.findViewById(R.id.selectedIndicator);

            }
            /**
             * Stores this row's indicator in the model, so the value click handler can repaint
             * indicators directly.
             */
            public void bindView(FilterValue filterValue){
                filterValue.view = selectedIndicator;
                value.setText(filterValue.label);
                selectedIndicator.setImageResource(filterValue.isSelected ? R.drawable.selected : R.drawable.unselected);
            }
        }
    }

    /**
     * Model for one filter: code identifies it in the selection maps, name is shown, and type
     * chooses range, single or multi-pick behaviour. min and max are used only by range filters.
     */
    public static class Filter{
         String code, name, type;
         int min =0, max=0;
        /**
         * Any JSON error is logged and a partly filled Filter is returned. A missing "values"
         * array adds no listed values. optInt gives 0 when a key is absent.
         */
        public  static  Filter build(JSONObject object){
            Filter filterModel = new Filter();
            try {
                filterModel.name = object.getString("name");
                filterModel.code = object.getString("code");
                filterModel.type = object.getString("type");
                JSONArray values = object.optJSONArray("values");
                for(int i=0; values != null && i<values.length(); i++){
                    filterModel.filterValues.add(FilterValue.build(values.getJSONObject(i)));
                }
                filterModel.min = object.optInt("min");
                filterModel.max = object.optInt("max");
                // Any values read above are thrown away for a range filter and replaced by one
                // selected value spanning the whole range. For min 100 and max 5000 that value is
                // labelled "₹ 100 - ₹ 5000" with value "100-5000".
                if(filterModel.type.equalsIgnoreCase("range")){
                    filterModel.filterValues.clear();
                    FilterValue filterValue =   new FilterValue().set("₹ "+filterModel.min+" - ₹ "+filterModel.max, filterModel.code,filterModel.min+"-"+filterModel.max, true, filterModel.min,filterModel.max);
                    filterModel.filterValues.add(filterValue);
                }
            }catch (Exception e){e.printStackTrace();}
            return filterModel;
        }
          /**
           * Choices for the filter, or for a range filter its one current-bounds entry. The value
           * adapter lists and marks these objects in place.
           */
          ArrayList<FilterValue> filterValues = new ArrayList<>();

    }

    /**
     * FilterValue model.
     * */
    public static class FilterValue{
        /**
         * label is both the text shown and the key within a filter's selection map. value is the
         * form passed on with the selection, for example "100-5000" for a range.
         */
        public String label, value,code;
        public boolean isSelected = false;
        /**
         * The indicator of the row this value was last bound to, set by
         * FilterValueViewHolder.bindView.
         */
        ImageView view;
        int min =0, max=0;
        RangeSeekBar rangeSeekBar;
        /**
         * Reads only label and value, so code stays null for values built here. A missing label
         * leaves both label and value null, since the read of value is skipped.
         */
        public static FilterValue build(JSONObject object){
            FilterValue  filterValue = new FilterValue();
            try {
                filterValue.label = object.getString("label");
                filterValue.value = object.getString("value");
            }catch (Exception e){e.printStackTrace();}
            return filterValue;
        }

        public FilterValue set(String label, String code, String value, boolean isSelected){
            this.label = label;
            this.code = code;
            this.value = value;
            this.isSelected = isSelected;
            return this;
        }

        /**
         * Used for range values, where min and max hold the chosen bounds that the slider is later
         * set to.
         */
        public FilterValue set(String label, String code, String value, boolean isSelected, int min, int max){
            this.label = label;
            this.code = code;
            this.value = value;
            this.isSelected = isSelected;
            this.min = min;
            this.max = max;
            return this;
        }

        public FilterValue setCode(String code){
            this.code = code;
            return this;
        }
        public FilterValue setLabel(String label){
            this.label = label;
            return this;
        }
        public FilterValue setValue(String value){
            this.value = value;
            return this;
        }
        public FilterValue setSelected(boolean selected){
            isSelected = selected;
            return this;
        }
    }
}
