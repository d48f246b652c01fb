/*
 * A compound view that shows full-size images in a page slider above a horizontal strip of
 * thumbnails, and keeps both pointing at the same index. initialize must run first: it inflates
 * the layout, copies the image list, builds the thumbnail adapter and one slide per image, selects
 * initialIndex, and only then attaches the inflated tree to this layout. A thumbnail tap goes
 * through setSelectedPosition, which moves the slider. A slider page change goes through
 * onPageSelected, which moves the strip. Both paths write the shared prevPos and selectedImage,
 * which getCurrentIndex and getSelectedImage read.
 */
package com.zalsavel.trumpet.Views.ImageGallery;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalsavel.trumpet.R;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class GalleryWithList extends LinearLayout {
    private LayoutInflater mInflater;
    private View rootView;
    private RecyclerView recyclerView;
    private SliderLayout sliderLayout;
    private ImagesAdapter adapter;
    /**
     * The gallery's own copy of the images; the adapter keeps a separate copy taken when it is
     * built, so the two line up only because both are filled from the same list in initialize.
     */
    private List<ImagePojo> lsturls = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private ImagePojo selectedImage;

    private String urlSuffix;
    private int size;
    /**
     * Index selected last, by either path; setSelectedPosition measures how far to move the slider
     * from it.
     */
    private int prevPos = 0;
    private int initialIndex = 0;
    private Context context;

    public GalleryWithList(Context context) {
        super(context);
        this.context = context;
    }

    public GalleryWithList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GalleryWithList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Builds the image slider and the thumbnail strip for the given images.
     */
    public void initialize(List<ImagePojo> urls, String urlSuffix,
                           int selectedColor,
                           int unselectedColor,
                           int size,
                           int placeholder,
                           int errorDrawable,
                           int thumbnailSpacing,
                           int initialIndex) {

        this.size = size;
        this.urlSuffix = urlSuffix;
        this.initialIndex = initialIndex;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it joins this layout only through addView at the end of
        // initialize, after the slider and strip are filled.
        rootView = mInflater.inflate(R.layout.gallerywithlist, null);

        recyclerView = rootView.findViewById(R.id.listImages);
        sliderLayout = rootView.findViewById(R.id.slider);

        lsturls.clear();
        lsturls.addAll(urls);

        // Thumbnails are 30 percent of size, so a size of 300 gives 90-pixel square cells.
        // Selection starts at 0 and is moved to initialIndex further down.
        adapter = new ImagesAdapter(context, lsturls, urlSuffix,
                (float) (size * 0.3))
                .setSelected(0)
                .setSelectedColor(selectedColor)
                .setUnselectedColor(unselectedColor)
                .setPlaceholder(placeholder)
                .setErrorDrawable(errorDrawable);

        adapter.setOnItemClickListener(new OnRecyclerViewItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                setSelectedPosition(position);
            }
        });

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HorizontalSpaceItemDecorator(thumbnailSpacing));
        // With an empty list selectedImage stays null and no initial selection is made.
        if (lsturls.size() > 0) selectedImage = lsturls.get(0);
        // initialIndex must be in 0..urls.size()-1, because setSelectedPosition reads
        // lsturls.get(pos). This runs once the slides exist and while prevPos is still 0, so the
        // slider is moved forward by initialIndex.
        initSlider();
        if (lsturls.size() > 0) setSelectedPosition(initialIndex);
        addView(rootView);
    }

    /**
     * Returns the current index as an offset from initialIndex; the caller adds it to the
     * position it opened the gallery from.
     */
    public int getCurrentIndex() {
        return prevPos - initialIndex;
    }

    private void setSelectedPosition(int pos) {
        adapter.setSelected(pos);
        adapter.notifyDataSetChanged();
        selectedImage = lsturls.get(pos);
        // The slider is moved by a forward step count, not set to pos directly. With 5 images,
        // prevPos 3 and pos 1, diff is -2 and wraps to 3, so a slider at page 3 goes to (3 + 3) %
        // 5 = 1.
        int diff = (pos - prevPos);
        if (diff < 0) diff += lsturls.size();
        sliderLayout.setCurrentPosition((sliderLayout.getCurrentPosition() + diff) % lsturls.size(), true);
        prevPos = pos;
        // Scrolls the strip so that the selected thumbnail is on screen.
        layoutManager.scrollToPosition(pos);
    }

    private void initSlider() {

        // Slides are added in list order, so a slider page index is also an index into lsturls and
        // the adapter. The zoomable view gets the bare image path, while image() gets the path
        // with urlSuffix appended.
        for (ImagePojo image : lsturls) {
            TouchImageSliderView sliderView = new TouchImageSliderView(context, image.getImage());
            sliderView
                    .image(image.getImage() + urlSuffix)
                    .description("")
                    .setScaleType(BaseSliderView.ScaleType.CenterInside);
            sliderLayout.addSlider(sliderView);
        }

        sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Mirrors setSelectedPosition but leaves the slider alone, since the change came
                // from the slider itself.
                selectedImage = lsturls.get(position);
                adapter.setSelected(position);
                adapter.notifyDataSetChanged();
                prevPos = position;
                layoutManager.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Null until initialize has run with a non-empty list.
     */
    public ImagePojo getSelectedImage() {
        return selectedImage;
    }
}
