/*
 * A vertical LinearLayout that stacks a horizontal RecyclerView strip above a row of page dots.
 * initialize stores the caller's list, click listener, items per screen, item layout and both
 * flags. It then calls notifyDataSetChanged, which rebinds every row and rebuilds the dots;
 * setIndicatorColor and item clicks redraw through the same method. The inner adapter reads this
 * view's fields directly, so a field change reaches the rows only on their next bind. The strip's
 * scroll listener recomputes the lit dot as the user scrolls.
 */
package com.zalsavel.trumpet.Views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavel.trumpet.Pojo.OnItemClick;
import com.zalsavel.trumpet.Pojo.OptionItem;
import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of options, itemsPerScreen of them across the width, each drawn from the item
 * layout (R.id.name for the name, R.id.image for imgResource). It shows the caller's list itself,
 * so items added later appear after notifyDataSetChanged.
 * With selectable, the selected items use the selected colour and show their icon (the selection
 * strip); the others use the unselected colour and hide it. With showIndicator, dots under the
 * strip mark which screenful is in view, in the same two colours.
 */
public class OptionSliderView extends LinearLayout {
    private final RecyclerView strip;
    private final LinearLayout indicator;
    /**
     * Built during field initialisation, before the constructor body runs; it has no data of its
     * own and reads items and the other fields of this view.
     */
    private final OptionAdapter adapter = new OptionAdapter();
    /**
     * Starts empty so getItemCount and updateIndicator work before initialize. initialize then
     * replaces it with the caller's own list object.
     */
    private List<OptionItem> items = new ArrayList<>();
    /**
     * Stays null until initialize; before that the list is empty, so no row exists to be clicked.
     */
    private OnItemClick listener;
    /**
     * Starts at 1 so the page division in updateIndicator has a non-zero divisor before
     * initialize. A value of 0 passed to initialize makes that division throw ArithmeticException.
     */
    private int itemsPerScreen = 1, itemLayout;
    private boolean selectable, showIndicator;
    /**
     * Both stay 0 until setIndicatorColor is called. They colour the dots and, when selectable,
     * the row titles.
     */
    private int selectedColor, unselectedColor;

    public OptionSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        strip = new RecyclerView(context);
        strip.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(adapter);
        // Keeps the lit dot in step with the scroll position on every scroll callback, not only
        // when scrolling ends.
        strip.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateIndicator();
            }
        });
        // Added before the dot row, so the dots sit under the strip in this vertical layout.
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        // Hidden from the start; updateIndicator shows it only when showIndicator is set and there
        // is more than one page.
        indicator.setVisibility(GONE);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIndicatorColor(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        notifyDataSetChanged();
    }

    public void initialize(List<OptionItem> items, OnItemClick listener, int itemsPerScreen, @LayoutRes int itemLayout,
                           boolean selectable, boolean showIndicator) {
        this.items = items;
        this.listener = listener;
        this.itemsPerScreen = itemsPerScreen;
        this.itemLayout = itemLayout;
        this.selectable = selectable;
        this.showIndicator = showIndicator;
        notifyDataSetChanged();
    }

    /**
     * Public so a caller that edits the shared list, or the selection flags inside it, can redraw
     * both the rows and the dots.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        updateIndicator();
    }

    private void updateIndicator() {
        // Ceiling division. For example, 5 items at 2 per screen give (5 + 1) / 2 = 3 pages, and 4
        // items give (4 + 1) / 2 = 2.
        int pages = (items.size() + itemsPerScreen - 1) / itemsPerScreen;
        indicator.setVisibility(showIndicator && pages > 1 ? VISIBLE : GONE);
        // While hidden, the existing dots are neither trimmed nor recoloured; they are corrected
        // on the next visible update.
        if (indicator.getVisibility() == GONE) return;
        int dot = Utilities.dpTopx(getContext(), 6);
        // Existing dots are reused, and new ones are added only up to the page count. Each dot is
        // 6 dp across with a half-dot margin on every side.
        while (indicator.getChildCount() < pages) {
            View v = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            v.setBackground(circle);
            LayoutParams params = new LayoutParams(dot, dot);
            params.setMargins(dot / 2, dot / 2, dot / 2, dot / 2);
            indicator.addView(v, params);
        }
        // Drops any surplus dots left over from a longer list; when the counts already match, zero
        // views are removed.
        indicator.removeViews(pages, indicator.getChildCount() - pages);
        LinearLayoutManager manager = (LinearLayoutManager) strip.getLayoutManager();
        // If the last item is fully visible, the last dot is lit, so a short final screen still
        // reaches the end. Otherwise the page is the first fully visible position divided by
        // itemsPerScreen, and -1 (no item fully visible) is raised to 0. For example, with 2 per
        // screen and position 2 first, page 1 is lit.
        int page = manager.findLastCompletelyVisibleItemPosition() == items.size() - 1 ? pages - 1
                : Math.max(0, manager.findFirstCompletelyVisibleItemPosition()) / itemsPerScreen;
        for (int i = 0; i < pages; i++) {
            ((GradientDrawable) indicator.getChildAt(i).getBackground()).setColor(i == page ? selectedColor : unselectedColor);
        }
    }

    /**
     * Inner, not static, so that it can read items, itemLayout, itemsPerScreen and the colours of
     * the enclosing view.
     */
    class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated item layout.
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(itemLayout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            OptionItem item = items.get(position);
            View view = holder.itemView;
            // Sets each row's width at bind time to the strip width divided by itemsPerScreen. For
            // example, a width of 1080 px with 3 per screen gives rows of 360 px.
            view.getLayoutParams().width = strip.getLayoutManager().getWidth() / itemsPerScreen;
            // The item layout must provide a TextView with the id name and an ImageView with the
            // id image.
            TextView title = view.findViewById(R.id.name);
            ImageView icon = view.findViewById(R.id.image);
            title.setText(item.getName());
            icon.setImageResource(item.getImgResource());
            // Without selectable, the title colour and icon visibility stay as the layout sets
            // them.
            if (selectable) {
                title.setTextColor(item.isSelected() ? selectedColor : unselectedColor);
                // INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout
                // whether or not they are selected.
                icon.setVisibility(item.isSelected() ? VISIBLE : INVISIBLE);
            }
            // The position is read when the click happens, not captured at bind time, because the
            // row may have moved since it was bound.
            view.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                listener.OnItemClick(items.get(pos), pos);
                // The listener changes the selection flags; redraw them.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            // Read live from the shared list on each call, so the count follows the caller's
            // additions once notifyDataSetChanged runs.
            return items.size();
        }
    }
}
