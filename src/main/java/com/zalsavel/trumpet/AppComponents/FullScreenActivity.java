/*
 * Shows product images full screen, using data from the launching intent's extras: "name" for the
 * title, "images" as a parcelable list, "index" as the start position, and "image" as a single
 * URL. With more than one image in the list it shows a swipeable gallery; otherwise it loads the
 * single URL into a zoomable view. When the gallery is showing, Back returns RESULT_OK with the
 * gallery's current position in "index".
 */
package com.zalsavel.trumpet.AppComponents;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Utilities.ImageLoader;
import com.zalsavel.trumpet.Utilities.Utilities;
import com.zalsavel.trumpet.Views.ImageGallery.GalleryWithList;
import com.zalsavel.trumpet.Views.ImageGallery.ImagePojo;
import com.zalsavel.trumpet.Views.TouchImageView;

import java.util.ArrayList;

public class FullScreenActivity extends AppCompatActivity {
  private TouchImageView touchImageView ;
  private GalleryWithList galleryWithList;
  private ArrayList<ImagePojo> images = new ArrayList<>();

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fullscreen);
    touchImageView = findViewById(R.id.imageView);
    // Lets the single image be zoomed up to five times its fitted size.
    touchImageView.setMaxZoom(5f);
    galleryWithList = findViewById(R.id.gallerywithlist);
    TextView name = findViewById(R.id.action_bar_text);
    name.setText(getIntent().getStringExtra("name"));

    // Replaces the empty list created with the field; the result is null when the extra is absent.
    images = getIntent().getParcelableArrayListExtra("images");
    // A list with exactly one image also takes the single-image branch, which reads the "image"
    // extra and not the list entry.
    if(images != null && images.size() > 1) {
      touchImageView.setVisibility(View.GONE);
      galleryWithList.setVisibility(View.VISIBLE);
      // Defaults to the first image when no start position is given.
      int index = getIntent().getIntExtra("index", 0);
      galleryWithList.initialize(images, "",
          ContextCompat.getColor(this, R.color.colorPrimary),
          ContextCompat.getColor(this, R.color.text_color),
          Utilities.dpTopx(this, 300), R.drawable.placeholder_new,
          R.drawable.placeholder_new, Utilities.dpTopx(this, 0), index);
    } else {
      touchImageView.setVisibility(View.VISIBLE);
      galleryWithList.setVisibility(View.GONE);
      loadImage();

    }

  }

  private void loadImage() {
    String imgUrl = getIntent().getStringExtra("image");

    // The image is loaded centred inside a 512 dp by 512 dp bound, converted to pixels for this
    // device.
    ImageLoader.LoadImageCenterInside(this, imgUrl,
            Utilities.dpTopx(this,512),
            Utilities.dpTopx(this,512),
            touchImageView);
  }

  @Override
  public void onBackPressed() {

    // Only the gallery reports a result, so the caller can restore the position the user last
    // viewed. The single-image view closes through the normal Back handling with no result set.
    if(galleryWithList.getVisibility() == View.VISIBLE) {
      Intent intent = new Intent();
      intent.putExtra("index", galleryWithList.getCurrentIndex());
      setResult(RESULT_OK, intent);
      finish();
    } else {
    super.onBackPressed();
    }
  }
}
