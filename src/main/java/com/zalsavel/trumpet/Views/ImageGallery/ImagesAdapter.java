/*
 * Feeds the thumbnail strip. Each cell is a square CardView of side size that shows a
 * Picasso-loaded thumbnail, tinted selectedColor when its position equals selectedPos and
 * unselectedColor otherwise. The owner changes selectedPos through setSelected and must call
 * notifyDataSetChanged itself before the tints update. Taps are reported through the listener
 * given to setOnItemClickListener, which has to be set before any cell is tapped. The
 * configuration setters return this so that construction can be chained.
 */
package com.zalsavel.trumpet.Views.ImageGallery;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalsavel.trumpet.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {

    private ArrayList<ImagePojo> urls = new ArrayList<>();
    private Context context;
    private float size;
    private String urlSuffix;

    private int selectedColor;
    private int unselectedColor;
    /**
     * Index of the highlighted cell; it is compared with each bound position, so a value outside
     * the list highlights nothing.
     */
    private int selectedPos;

    private OnRecyclerViewItemClick itemClickListener;

    private int placeholder;
    private int errorDrawable;

    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * context must be an Activity, or the cast below throws ClassCastException. The list is
     * copied, so the adapter does not see later changes to images.
     */
    public ImagesAdapter(Context context, List<ImagePojo> images,
                         String urlSuffix, float size) {

        this.context = context;
        this.size = size;
        this.urlSuffix = urlSuffix;
        urls.clear();
        urls.addAll(images);
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    }

    public ImagesAdapter setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImagesAdapter setErrorDrawable(int errorDrawable) {
        this.errorDrawable = errorDrawable;
        return this;
    }

    public ImagesAdapter setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
        return this;
    }

    public ImagesAdapter setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    public ImagesAdapter setSelected(int selectedPos) {
        this.selectedPos = selectedPos;
        return this;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClick listener) {
        this.itemClickListener = listener;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        public ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            image = itemView.findViewById(R.id.image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public ImagesAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_lay, null);
        // The cell side is the float size truncated to int, so 90.6 gives 90-pixel cells.
        view.setLayoutParams(new LinearLayout.LayoutParams((int) size, (int) size));

        return new ImagesAdapter.ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImagesAdapter.ImageViewHolder holder, final int position) {

        // Loads thumb plus urlSuffix, scaled to fit whole inside a size-by-size box. The
        // placeholder shows while loading, and errorDrawable shows if the load fails.
        Picasso.with(context).load(urls.get(position).getThumb() + urlSuffix)
                .placeholder(placeholder)
                .error(errorDrawable)
                .centerInside()
                .resize((int) size, (int) size)
                .into(holder.image);
        // The root of image_lay must be a CardView for this cast. Both branches set a colour
        // because recycled holders would otherwise keep the tint of the cell they showed before.
        if (position == selectedPos) {
            ((CardView) holder.rootView).setCardBackgroundColor(selectedColor);
        } else {
            ((CardView) holder.rootView).setCardBackgroundColor(unselectedColor);
        }
        // The listener is replaced on each bind so that it reports the position this holder
        // currently shows; calling it requires itemClickListener to be non-null.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the adapter's own copy, so the list passed in the constructor can change without
        // affecting it.
        return urls.size();
    }
}
