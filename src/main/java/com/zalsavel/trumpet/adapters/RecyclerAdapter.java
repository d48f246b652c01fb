/*
 * Drives every list screen of the app from one generic RecyclerView adapter, where a type string
 * fixed at construction picks both the row holder built in onCreateViewHolder and the branch in
 * onBindViewHolder that casts the list element and binds it. Most rows pass taps to the shared
 * ItemOnClick listener with an action code, while some rows navigate themselves through
 * HomeActivity.replaceFragment, start an activity, or call Utilities.DownloadCatalogue. Category
 * and quote rows nest further instances of this adapter and hand them the same listener. Category
 * grid tiles also run offline downloads: a tap fetches assets through DownloadExtractor, a
 * DownloadLib enters the shared Constants.downloadQueue, and on success the data is stored through
 * SQLiteHandler. Each tile's callback checks that its holder still shows the same category before
 * it touches any view.
 */
package com.zalsavel.trumpet.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.zalsavel.trumpet.AppComponents.HomeActivity;
import com.zalsavel.trumpet.Fragments.MoreCatalogueFragment;
import com.zalsavel.trumpet.Fragments.MoreCategoryFragment;
import com.zalsavel.trumpet.Fragments.ProductDetailFragment;
import com.zalsavel.trumpet.Fragments.ProductListFragment;
import com.zalsavel.trumpet.Pojo.Blog;
import com.zalsavel.trumpet.Pojo.Catalogue;
import com.zalsavel.trumpet.Pojo.Category;
import com.zalsavel.trumpet.Pojo.Dealer;
import com.zalsavel.trumpet.Pojo.HomePage;
import com.zalsavel.trumpet.Pojo.News;
import com.zalsavel.trumpet.Pojo.Notification;
import com.zalsavel.trumpet.Pojo.Product;
import com.zalsavel.trumpet.Pojo.Quote;
import com.zalsavel.trumpet.Pojo.SearchItem;
import com.zalsavel.trumpet.Pojo.Tvc;
import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Utilities.Constants;
import com.zalsavel.trumpet.Utilities.ImageLoader;
import com.zalsavel.trumpet.Utilities.Tools;
import com.zalsavel.trumpet.Utilities.Utilities;
import com.zalsavel.trumpet.Views.CustomBoldTextView;
import com.zalsavel.trumpet.Views.CustomButton;
import com.zalsavel.trumpet.Views.CustomSemiBoldTextView;
import com.zalsavel.trumpet.Views.CustomTextView;
import com.zalsavel.trumpet.Views.SquareImageView;
import com.zalsavel.trumpet.db.SQLiteHandler;
import com.zalsavel.trumpet.downloadmodule.DownloadExtractor;
import com.zalsavel.trumpet.downloadmodule.OfflineCategory;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dorvatec.downloadlib.DownloadLib;
import com.dorvatec.downloadlib.interfaces.DownloadCallback;
import com.dorvatec.downloadlib.pojo.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


/**
 * T is not checked by the compiler against the type string. Each bind casts list elements to the
 * class that its type expects: Product, Category, String for the brand rows, and so on. A list
 * that does not match its type fails with ClassCastException when the row is bound.
 */
public class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating, loading images and reading resources. Several click paths also cast it
     * to HomeActivity or Activity, so those rows need it to be that activity.
     */
    private Context context;
    /**
     * The constructor replaces this empty initial list with the caller's list object itself, so
     * any later change to that object shows in getItemCount and in the next bind.
     */
    private ArrayList<T> list = new ArrayList<>();
    /**
     * type is set only in the constructor, so every row of one adapter is the same kind. listType
     * is read only by product_list rows and starts as "grid".
     */
    private String type, listType = "grid";
    /**
     * May be null. Each forwarding click checks it first, so a null listener makes those taps do
     * nothing, while rows that navigate on their own still work.
     */
    private ItemOnClick itemOnClick;
    private LayoutInflater inflater;
    private String internetStatus = "";

    /**
     * Keeps all four arguments as given and gets the LayoutInflater once from the context, for use
     * by every onCreateViewHolder call.
     */
    public RecyclerAdapter(Context context, ArrayList<T> list, String type, ItemOnClick itemOnClick) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.itemOnClick = itemOnClick;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only product_list rows read this, comparing it to "grid" without regard to case; any other
     * value gives the full-width list layout. It does not rebind anything, so the new layout shows
     * only when rows are bound again.
     */
    public void setListType(String listType) {
        this.listType = listType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (type) {
            case "product_list":
                return new ProductViewHolder(inflater.inflate(R.layout.view_product_grid_item, null));
            case "category_list":
                return new CategoryViewHolder(inflater.inflate(R.layout.view_homepage_block_linear, null));
            case "category_grid":
                return new CategoryGridViewHolder(inflater.inflate(R.layout.category_grid_item, null));
            case "catalogue_grid":
                return new CatalogueGridViewHolder(inflater.inflate(R.layout.catalogue_grid_item, null));
            case "subcategory_list":
                return new SubCategoryViewHolder(inflater.inflate(R.layout.view_home_linear_item, null));
            case "quote_list":
                return new QuoteViewHolder(inflater.inflate(R.layout.view_quote_block, null));
            case "quote_product_list":
                return new QuoteProductViewHolder(inflater.inflate(R.layout.view_quote_product_item, null));
            case "catalogue":
                return new CatalogueViewHolder(inflater.inflate(R.layout.view_catalogue_list_item, null));
            case "search":
                return new SearchProductViewHolder(inflater.inflate(R.layout.view_search_item, null));
            case "dealer_list":
                return new DealerViewHolder(inflater.inflate(R.layout.view_dealer_item, null));
            // recently_viewed and related_product share one holder class and one layout; they
            // differ only in how their items are bound below, and those binds are identical.
            case "recently_viewed":
                return new RelatedProductViewHolder(inflater.inflate(R.layout.view_related_product_list_item, null));
            case "related_product":
                return new RelatedProductViewHolder(inflater.inflate(R.layout.view_related_product_list_item, null));
            case "news":
                return new NewsViewHolder(inflater.inflate(R.layout.view_news_item, null));
            case "blogs":
                return new BlogsViewHolder(inflater.inflate(R.layout.view_blog_item, null));
            // Notification rows reuse the blog row layout. NotificationViewHolder also looks up
            // ids such as notificationRow and btnDelete in it.
            case "notification":
                return new NotificationViewHolder(inflater.inflate(R.layout.view_blog_item, null));
            case "grid":
                return new HomeGridViewHolder(inflater.inflate(R.layout.view_home_grid_item, null));
            case "linear":
                return new HomeLinearViewHolder(inflater.inflate(R.layout.view_home_linear_item, null));
            case "brand":
                return new HomeBrandViewHolder(inflater.inflate(R.layout.view_home_brand_item, null));
            // brand and brand_bg build the same holder class on two layouts, so binding is the
            // same and only the inflated XML differs.
            case "brand_bg":
                return new HomeBrandViewHolder(inflater.inflate(R.layout.view_home_brand_bg_item, null));
            case "tvc":
                return new TVCViewHolder(inflater.inflate(R.layout.tvc_item, null));
        }
        // Reached only when type matches none of the cases above.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cases mirror onCreateViewHolder. Each one casts the element at position and the
        // holder to the classes created for that type, binds it, sets click listeners that capture
        // the element and position, and sets the row size.
        switch (type) {
            case "product_list":
                // Product rows pass action codes to the listener: 0 for a tap on the row, 1 for
                // the wishlist button, 2 for compare and 3 for share.
                final Product product = (Product) list.get(position);
                ProductViewHolder productViewHolder = (ProductViewHolder) viewHolder;
                productViewHolder.bindView(product);
                productViewHolder.btnAddtowishlist.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(product, position, 1);
                    }
                });
                productViewHolder.btnCompare.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(product, position, 2);
                    }
                });
                productViewHolder.btnShare.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(product, position, 3);
                    }
                });
                productViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(product, position, 0);
                    }
                });

                // In grid mode a tile is half the screen wide and 150dp high. For example, a
                // Utilities.widthPixels of 1080 gives 540px. List mode fills the width at 80dp.
                // Both layouts are filled by bindView, so only their visibility changes here. The
                // cast needs the layout root to be a CardView.
                if (listType.equalsIgnoreCase("grid")) {
                    productViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(Utilities.widthPixels / 2, Utilities.dpTopx(context, 150)));
                    productViewHolder.gridView.setVisibility(View.VISIBLE);
                    productViewHolder.listView.setVisibility(View.GONE);
                    ((CardView) productViewHolder.itemView).setElevation(2f);
                } else {
                    productViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 80)));
                    productViewHolder.gridView.setVisibility(View.GONE);
                    productViewHolder.listView.setVisibility(View.VISIBLE);
                    ((CardView) productViewHolder.itemView).setElevation(5f);
                }
                break;
            // Only the view_all button gets a listener here, and it sends code 1. Taps on the
            // nested subcategory tiles reach the same listener with code 0, through the adapter
            // that CategoryViewHolder builds.
            case "category_list":
                final Category category = (Category) list.get(position);
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
                categoryViewHolder.bindView(category);
                categoryViewHolder.view_all.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(category, position, 1);
                    }
                });
                categoryViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                break;
            case "category_grid":
                // An exception anywhere in this block, such as a null name or a failed cast, is
                // printed and skipped. The row height below is still set because it sits outside
                // the try.
                try {
                    Category gridCategory = (Category) list.get(position);
                    // A category named MORE in any letter case becomes the tile that opens the
                    // full category list. Every other name becomes a category tile.
                    if (gridCategory.getName().equalsIgnoreCase("MORE")) {
                        ((CategoryGridViewHolder) viewHolder).bindView(gridCategory, true, (CategoryGridViewHolder) viewHolder);
                        ((CategoryGridViewHolder) viewHolder).downloadContainer.setVisibility(View.GONE);
                        ((CategoryGridViewHolder) viewHolder).moreImage.setOnClickListener(view -> {
                            // MoreCategoryFragment gets an empty bundle, so it receives no
                            // arguments from this tile.
                            Bundle bundle = new Bundle();
                            ((HomeActivity) context).replaceFragment("Categories", new MoreCategoryFragment(), bundle);
                        });
                    } else {
                        ((CategoryGridViewHolder) viewHolder).bindView(gridCategory, false, (CategoryGridViewHolder) viewHolder);
                        ((CategoryGridViewHolder) viewHolder).itemView.setOnClickListener(view -> {
                            // With a connection, the listing opens with isOffline false. Without
                            // one, it opens with isOffline true, but only if this category's row
                            // exists in SQLite. Otherwise a toast shows and nothing opens.
                            if (Utilities.isInternetAvailable(context)) {
                                // Both Tools flags are cleared before opening the listing, as the
                                // home grid rows do before passing their click on.
                                Tools.backPressedNotificationFragment = false;
                                Tools.backPressedSearchFragment = false;
                                Bundle bundle = new Bundle();
                                bundle.putString("title", gridCategory.getName());
                                bundle.putBoolean("isOffline", false);
                                bundle.putString("id", gridCategory.getId());
                                bundle.putString("from", "home");
                                ((HomeActivity) context).replaceFragment("ProductListing", new ProductListFragment(), bundle);
                            } else {
                                // The category row checked here is written by the download flow in
                                // CategoryGridViewHolder, which calls addCategory when a download
                                // finishes.
                                if (SQLiteHandler.getHandler(context).isCategoryExists(gridCategory.getId())) {

                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", gridCategory.getName());
                                    bundle.putBoolean("isOffline", true);
                                    bundle.putString("id", gridCategory.getId());
                                    bundle.putString("from", "home");
                                    ((HomeActivity) context).replaceFragment("ProductListing", new ProductListFragment(), bundle);
                                } else {
                                    Toast.makeText(context, context.getString(R.string.cat_no_offline), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((CategoryGridViewHolder) viewHolder).itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 120)));
                break;
            // Works like the category grid: a catalogue named MORE in any case opens
            // MoreCatalogueFragment. For any other catalogue, only a tap on its image hands it to
            // Utilities.DownloadCatalogue; the rest of the tile has no listener.
            case "catalogue_grid":
                try {
                    Catalogue gridCatalogue = (Catalogue) list.get(position);
                    if (gridCatalogue.getName().equalsIgnoreCase("MORE")) {
                        ((CatalogueGridViewHolder) viewHolder).bindView(gridCatalogue, true);
                        ((CatalogueGridViewHolder) viewHolder).moreImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                ((HomeActivity) context).replaceFragment("Catalogue", new MoreCatalogueFragment(), bundle);
                            }
                        });
                    } else {
                        ((CatalogueGridViewHolder) viewHolder).bindView(gridCatalogue, false);
                        ((CatalogueGridViewHolder) viewHolder).cat_image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utilities.DownloadCatalogue(context, gridCatalogue);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((CatalogueGridViewHolder) viewHolder).itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 100)));
                break;
            // Subcategory tiles are 150dp wide and 200dp high and send code 0 for a tap on the
            // tile.
            case "subcategory_list":
                final Category subCategory = (Category) list.get(position);
                SubCategoryViewHolder subCategoryViewHolder = (SubCategoryViewHolder) viewHolder;
                subCategoryViewHolder.bindView(subCategory);
                subCategoryViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(subCategory, position, 0);
                    }
                });
                subCategoryViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(Utilities.dpTopx(context, 150), Utilities.dpTopx(context, 200)));
                break;
            // A quote row only binds its date and nested product strip; the row itself has no
            // click listener.
            case "quote_list":
                final Quote quote = (Quote) list.get(position);
                QuoteViewHolder quoteViewHolder = (QuoteViewHolder) viewHolder;
                quoteViewHolder.bindView(quote);
                quoteViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                break;
            // These tiles do not use itemOnClick. A tap opens ProductDetailFragment directly,
            // using the product's name as the fragment tag, the title and productid from the
            // product, and isOffline false.
            case "quote_product_list":
                final Product quoteProduct = (Product) list.get(position);
                QuoteProductViewHolder quoteProductViewHolder = (QuoteProductViewHolder) viewHolder;
                quoteProductViewHolder.bindView(quoteProduct);
                quoteProductViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", quoteProduct.getName());
                        bundle.putBoolean("isOffline", false);
                        bundle.putString("productid", quoteProduct.getProductid());
                        ((HomeActivity) context).replaceFragment(quoteProduct.getName(), new ProductDetailFragment(), bundle);
                    }
                });
                // Width is 150dp and height is a quarter of Utilities.heightPixels. For example,
                // 1920 gives 480px.
                quoteProductViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(Utilities.dpTopx(context, 150), Utilities.heightPixels / 4));
                break;
            // Both the download button and a tap on the row call Utilities.DownloadCatalogue. Only
            // share goes through the listener, with code 2, so codes 0 and 1 are never sent for
            // catalogue rows.
            case "catalogue":
                final Catalogue catalogue = (Catalogue) list.get(position);
                CatalogueViewHolder catalogueViewHolder = (CatalogueViewHolder) viewHolder;
                catalogueViewHolder.bindView(catalogue);
                catalogueViewHolder.btnDownload.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilities.DownloadCatalogue(context, catalogue);
                    }
                });
                catalogueViewHolder.btnShare.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(catalogue, position, 2);
                    }
                });
                catalogueViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilities.DownloadCatalogue(context, catalogue);
                    }
                });
                catalogueViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 150)));
                break;
            // A tap sends code 0 to the listener and then calls toggleSoftInput. That call
            // switches the keyboard's state, hiding it if shown and showing it if hidden.
            case "search":
                final SearchItem searchItem = (SearchItem) list.get(position);
                SearchProductViewHolder searchProductViewHolder = (SearchProductViewHolder) viewHolder;
                searchProductViewHolder.bindView(searchItem);
                searchProductViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(searchItem, position, 0);
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                });
                searchProductViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 40)));
                break;
            case "dealer_list":
                final Dealer dealer = (Dealer) list.get(position);
                DealerViewHolder dealerViewHolder = (DealerViewHolder) viewHolder;
                dealerViewHolder.bindView(dealer);
                // Rows alternate between two background colours by parity: position 0 gets
                // dealer_item_bg1, position 1 gets bg2, position 2 gets bg1 again.
                if (position % 2 == 0)
                    dealerViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.dealer_item_bg1));
                else
                    dealerViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.dealer_item_bg2));
                // Dealer codes: 0 for a tap on the mobile text, 1 for the email text, 2 for the
                // locate button.
                dealerViewHolder.mobile.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(dealer, position, 0);
                    }
                });
                dealerViewHolder.email.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(dealer, position, 1);
                    }
                });
                // The locate button shows only when the dealer has a non-null, non-empty locate
                // value. Its listener is set in either case.
                if (dealer.getLocate() != null && !dealer.getLocate().isEmpty()) {
                    dealerViewHolder.btnLocate.setVisibility(View.VISIBLE);
                } else {
                    dealerViewHolder.btnLocate.setVisibility(View.GONE);
                }

                dealerViewHolder.btnLocate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(dealer, position, 2);
                    }
                });
                dealerViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                break;
            // Recently viewed and related product tiles are 175dp squares and send code 0 for a
            // tap anywhere on the tile.
            case "recently_viewed":
                final Product recentProduct = (Product) list.get(position);
                RelatedProductViewHolder recentProductViewHolder = (RelatedProductViewHolder) viewHolder;
                recentProductViewHolder.bindView(recentProduct);
                recentProductViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(recentProduct, position, 0);
                    }
                });
                recentProductViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(Utilities.dpTopx(context, 175), Utilities.dpTopx(context, 175)));
                break;
            case "related_product":
                final Product relatedProduct = (Product) list.get(position);
                RelatedProductViewHolder relatedProductViewHolder = (RelatedProductViewHolder) viewHolder;
                relatedProductViewHolder.bindView(relatedProduct);
                relatedProductViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(relatedProduct, position, 0);
                    }
                });
                relatedProductViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(Utilities.dpTopx(context, 175), Utilities.dpTopx(context, 175)));
                break;
            // Only the read-more button sends code 0. NewsViewHolder hides that button when the
            // item has no web URL, which leaves such rows with no clickable part.
            case "news":
                final News news = (News) list.get(position);
                NewsViewHolder newsViewHolder = (NewsViewHolder) viewHolder;
                newsViewHolder.bindView(news);
                newsViewHolder.btnReadMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(news, position, 0);
                    }
                });
                newsViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                break;
            case "blogs":
                final Blog blog = (Blog) list.get(position);
                BlogsViewHolder blogsViewHolder = (BlogsViewHolder) viewHolder;
                blogsViewHolder.bindView(blog);
                blogsViewHolder.btnReadMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(blog, position, 0);
                    }
                });
                blogsViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                break;
            // Notification rows send code 0 from the View button only. That button is the blog
            // layout's btnReadMore, relabelled in the holder's constructor.
            case "notification":
                final Notification notification = (Notification) list.get(position);
                NotificationViewHolder notificationViewHolder = (NotificationViewHolder) viewHolder;
                notificationViewHolder.bindView(notification);
                notificationViewHolder.btnReadMore.setOnClickListener(view -> {
                    if (itemOnClick != null)
                        itemOnClick.OnItemClick(notification, position, 0);
                    // After the listener runs, the tap stores the notification through
                    // SQLiteHandler and turns the row white. setViewed("yes") changes the
                    // in-memory item, so bindView keeps the row white when it is bound again.
                    SQLiteHandler.getHandler(context).saveNotification(notification);
                    ((NotificationViewHolder) viewHolder).notificationRow.setBackgroundColor(context.getResources().getColor(R.color.white));
                    notification.setViewed("yes");
                });
                notificationViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                break;
            // Home grid tiles clear the same two Tools flags as category tiles before sending code
            // 0. They fill the width at 180dp high.
            case "grid":
                final Product homeProduct = (Product) list.get(position);
                HomeGridViewHolder homeGridViewHolder = (HomeGridViewHolder) viewHolder;
                homeGridViewHolder.bindView(homeProduct);
                homeGridViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.backPressedNotificationFragment = false;
                        Tools.backPressedSearchFragment = false;
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(homeProduct, position, 0);
                    }
                });
                homeGridViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 180)));
                break;
            // Home category tiles hold HomePage.HomeCategory items rather than Category, and send
            // code 0 for a tap on the tile.
            case "linear":
                final HomePage.HomeCategory homeCategory = (HomePage.HomeCategory) list.get(position);
                HomeLinearViewHolder homeLinearViewHolder = (HomeLinearViewHolder) viewHolder;
                homeLinearViewHolder.bindView(homeCategory);
                homeLinearViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemOnClick != null)
                            itemOnClick.OnItemClick(homeCategory, position, 0);
                    }
                });
                homeLinearViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(Utilities.dpTopx(context, 150), Utilities.dpTopx(context, 200)));
                break;
            // The list elements here are image URL strings. Brand tiles have no click listener and
            // are 150dp squares.
            case "brand":
                String url = (String) list.get(position);
                HomeBrandViewHolder homeBrandViewHolder = (HomeBrandViewHolder) viewHolder;
                homeBrandViewHolder.bindView(url);
                homeBrandViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(Utilities.dpTopx(context, 150), Utilities.dpTopx(context, 150)));
                break;
            case "brand_bg":
                String brandBgUrl = (String) list.get(position);
                HomeBrandViewHolder brandBgViewHolder = (HomeBrandViewHolder) viewHolder;
                brandBgViewHolder.bindView(brandBgUrl);
                brandBgViewHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(Utilities.dpTopx(context, 150), Utilities.dpTopx(context, 150)));
                break;
            // The tvc rows are the only ones that set no layout params here. Both the play button
            // and the image fire the same ACTION_VIEW intent for the item's YouTube URL, with a
            // boolean force_fullscreen extra; which app opens it is up to the system.
            case "tvc":
                final Tvc tvcItem = (Tvc) list.get(position);
                TVCViewHolder tvcViewHolder = (TVCViewHolder) viewHolder;
                tvcViewHolder.bindView(tvcItem);
                tvcViewHolder.videoBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tvcItem.getYoutubeUrl()));
                        intent.putExtra("force_fullscreen", true);
                        context.startActivity(intent);
                    }
                });

                tvcViewHolder.tvc_image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tvcItem.getYoutubeUrl()));
                        intent.putExtra("force_fullscreen", true);
                        context.startActivity(intent);
                    }
                });
                break;

        }

    }

    /**
     * The row count is the size of the caller's list, read on each call.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds two layouts, a grid block and a list block, each with its own name, price and image.
     * bindView fills both, so switching listType only needs the visibility change done in
     * onBindViewHolder.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView txtProductFinish, txtProductSize, txtProductName, txtProductName1;
        private SquareImageView imageView;
        private ImageView imageView1;
        private ImageButton btnAddtowishlist, btnCompare, btnShare;
        private RelativeLayout gridView;
        private LinearLayout listView;
        private CustomSemiBoldTextView txtProductPrice, txtProductPrice1;
        private ImageView new_icon;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            txtProductFinish = (CustomTextView) itemView.findViewById(R.id.txtProductFinish);
            txtProductSize = (CustomTextView) itemView.findViewById(R.id.txtProductSize);
            txtProductName = (CustomTextView) itemView.findViewById(R.id.txtProductName);
            imageView = (SquareImageView) itemView.findViewById(R.id.imageView);
            btnAddtowishlist = (ImageButton) itemView.findViewById(R.id.btnAddtowishlist);
            btnCompare = (ImageButton) itemView.findViewById(R.id.btnCompare);
            btnShare = (ImageButton) itemView.findViewById(R.id.btnShare);

            new_icon = itemView.findViewById(R.id.new_icon);

            imageView = (SquareImageView) itemView.findViewById(R.id.imageView);
            txtProductName = (CustomTextView) itemView.findViewById(R.id.txtProductName);
            txtProductPrice = (CustomSemiBoldTextView) itemView.findViewById(R.id.txtProductPrice);
            txtProductPrice1 = (CustomSemiBoldTextView) itemView.findViewById(R.id.txtProductPrice1);
            gridView = (RelativeLayout) itemView.findViewById(R.id.gridView);
            listView = (LinearLayout) itemView.findViewById(R.id.listView);
            txtProductName1 = (CustomTextView) itemView.findViewById(R.id.txtProductName1);
            imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
        }

        /**
         * Loads the same product image into both image views at a target size that depends on the
         * device. txtProductFinish and txtProductSize are not set here.
         */
        public void bindView(Product product) {
            txtProductName.setText(product.getName());
            txtProductName1.setText(product.getName());
            txtProductPrice.setText(product.getProductprice());
            txtProductPrice1.setText(product.getProductprice());
            // Tablets request 250dp-square images and other devices 100dp, converted to pixels by
            // Utilities.dpTopx before being passed to ImageLoader.
            if (Utilities.isTabletDevice(context)) {
                ImageLoader.LoadImageCenterInside(context, product.getProductimage(), Utilities.dpTopx(context, 250), Utilities.dpTopx(context, 250), imageView);
                ImageLoader.LoadImageCenterInside(context, product.getProductimage(), Utilities.dpTopx(context, 250), Utilities.dpTopx(context, 250), imageView1);
            } else {
                ImageLoader.LoadImageCenterInside(context, product.getProductimage(), Utilities.dpTopx(context, 100), Utilities.dpTopx(context, 100), imageView);
                ImageLoader.LoadImageCenterInside(context, product.getProductimage(), Utilities.dpTopx(context, 100), Utilities.dpTopx(context, 100), imageView1);
            }

            // A wishlist value of "true" in any letter case shows the filled bag icon. Any other
            // value shows the empty bag.
            if (product.getIn_wishlist().equalsIgnoreCase("true")) {
                btnAddtowishlist.setImageResource(R.drawable.bag_filled);
            } else {
                btnAddtowishlist.setImageResource(R.drawable.bag);
            }

            // Null-safe: a missing is_new hides the badge, as any value other than "true" does.
            if (product.getIs_new() != null && product.getIs_new().equalsIgnoreCase("true")) {
                new_icon.setVisibility(View.VISIBLE);
            } else {
                new_icon.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The category tile with an offline download control. Its ring, button and progress container
     * are found in configureCatDownload. The download state comes from the shared Constants queue
     * and from SQLiteHandler rather than from the Category object.
     */
    class CategoryGridViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        /**
         * The DownloadLib this tile last started or attached to through checkDownload. It stays
         * null while no download has been seen.
         */
        private DownloadLib downloadLib;
        /**
         * Replaced on every bind. The callback methods compare this field with themselves by
         * reference, so only the callback of the latest bind changes this holder's views.
         */
        private DownloadCallback downloadCallback;
        private ProgressBar downloadProgressbar;
        private ImageView cat_image, moreImage;
        private ImageButton btnDownload;
        private FrameLayout downloadContainer;
        private ImageButton downloadCategory;
        private FrameLayout progresslay;
        private CircleProgressView circleView;

        /**
         * Only the title, images and download container are found here. circleView, progresslay
         * and btnDownload stay null until configureCatDownload runs on the first bind.
         */
        public CategoryGridViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.categoryName);
            cat_image = (ImageView) itemView.findViewById(R.id.categoryImage);
            moreImage = (ImageView) itemView.findViewById(R.id.moreImage);
            downloadCategory = (ImageButton) itemView.findViewById(R.id.download_icn);
            downloadContainer = (FrameLayout) itemView.findViewById(R.id.download_container);
            downloadProgressbar = (ProgressBar) itemView.findViewById(R.id.download_progress_bar);
        }

        /**
         * The more flag swaps the category image for moreImage. Only a normal tile loads its
         * image, center-cropped with a 150dp target. Both paths end in configureCatDownload.
         */
        public void bindView(Category category, boolean more, CategoryGridViewHolder holder) {
            title.setText(category.getName());
            if (more) {
                cat_image.setVisibility(View.GONE);
                moreImage.setVisibility(View.VISIBLE);
            } else {
                cat_image.setVisibility(View.VISIBLE);
                moreImage.setVisibility(View.GONE);
                ImageLoader.LoadImageCenterCrop(context, category.getImage(), Utilities.dpTopx(context, 150), Utilities.dpTopx(context, 150), cat_image);
            }
            configureCatDownload(category);
        }

        /**
         * The ring, its container and the button are looked up on every bind, not in the
         * constructor. For the MORE tile, the progress container is hidden and the method returns
         * before any callback, click listener or checkDownload is set up.
         */
        private void configureCatDownload(Category category) {
            circleView = itemView.findViewById(R.id.circleView);
            progresslay = itemView.findViewById(R.id.progresslay);
            btnDownload = itemView.findViewById(R.id.btnDownload);

            // Same case-insensitive MORE test as in onBindViewHolder, so the tile that opens the
            // full list never shows a download control.
            if (category.getName().equalsIgnoreCase("more")) {
                progresslay.setVisibility(View.GONE);
                return;
            }
            // A holder last bound to the MORE tile had both containers hidden.
            downloadContainer.setVisibility(View.VISIBLE);
            progresslay.setVisibility(View.VISIBLE);

            // The ring is set up again on every bind, because a recycled holder may have been left
            // mid-animation or showing another category's percentage.
            circleView.setSeekModeEnabled(false);
            circleView.setShowTextWhileSpinning(true);
            circleView.setUnit("%");
            circleView.setUnitVisible(true);
            circleView.setOuterContourSize(Utilities.dpTopx(context, 2));
            circleView.setOuterContourColor(Color.WHITE);
            circleView.setInnerContourColor(Color.TRANSPARENT);
            circleView.setBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
            circleView.setRimColor(ContextCompat.getColor(context, R.color.progress_rimcolor));
            circleView.setSpinBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
            circleView.setFillCircleColor(ContextCompat.getColor(context, R.color.progress_fillcolor));
            // This overrides the true set above, so no text is drawn while the ring spins.
            circleView.setShowTextWhileSpinning(false);
            circleView.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            circleView.setUnitColor(ContextCompat.getColor(context, R.color.text_color));
            circleView.setTextSize(22);
            circleView.setUnitSize(18);
            circleView.setTextTypeface(Utilities.getRegularTypeface(context));
            circleView.setUnitTextTypeface(Utilities.getRegularTypeface(context));
            circleView.setText("Loading...");
            circleView.setLoadingImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.load_img));
            // The ring starts at 0 of 100 and spinning, with no known progress. checkDownload at
            // the end of this method then hides it, or sets a real value if a download for this
            // category is running.
            circleView.setValue(0);
            circleView.setMaxValue(100);
            circleView.spin();

            CategoryGridViewHolder holder = this;
            // While spinning, the ring shows its text (Loading...) with the unit hidden. Once it
            // is idle or animating toward a value, it shows a percentage with the % unit.
            circleView.setOnAnimationStateChangedListener(state -> {
                switch (state) {
                    case IDLE:
                    case ANIMATING:
                    case START_ANIMATING_AFTER_SPINNING:
                        holder.circleView.setTextMode(TextMode.PERCENT);
                        holder.circleView.setUnitVisible(true);
                        break;
                    case SPINNING:
                        holder.circleView.setTextMode(TextMode.TEXT);
                        holder.circleView.setUnitVisible(false);
                        break;
                }
            });

            // One callback per holder, rebuilt on every bind. Each method first compares the
            // reporting lib id with this category's id, because the same callback can be attached
            // to libs for other categories. The views are changed only while this is still the
            // holder's callback, because a rebound holder shows another category.
            downloadCallback = new DownloadCallback() {
                @Override
                public void getReport(HashMap<Integer, Status> downloadStatus, DownloadLib lib) {
                    // Runs for every report, before the lib id check, so the ring drops to 0 even
                    // for another category's lib if this is still the holder's current callback.
                    if (downloadCallback == this) circleView.setValue(0f);
                    if (lib.getLibId().equalsIgnoreCase(category.getId())) {
                        boolean status = true;
                        // The download counts as a failure if any entry has FAILURE status. For
                        // example, {1: SUCCESS, 2: FAILURE} fails. An empty map counts as a
                        // success.
                        for (Map.Entry<Integer, Status> entry : downloadStatus.entrySet()) {
                            if (entry.getValue() == Status.FAILURE) {
                                status = false;
                            }
                        }
                        if (status) {
                            // This is the result object given to the DownloadLib constructor in
                            // the click handler. If it is null, nothing is stored, no toast shows,
                            // the views stay as they are, and the queue still moves on below.
                            OfflineCategory afterDownload = (OfflineCategory) lib.getAfterDownload();
                            if (afterDownload != null) {
                                try {
                                    // Stores the categories first, then the products. If either
                                    // call throws, the exception is printed and both the success
                                    // toast and the visibility change are skipped.
                                    SQLiteHandler.getHandler(context).addCategory(afterDownload.getCategories());
                                    SQLiteHandler.getHandler(context).addProducts(afterDownload.getProducts());
                                    Toast.makeText(context, category.getName() + " downloaded successfully", Toast.LENGTH_SHORT).show();
                                    // The arguments (false, false, true) hide the ring and show
                                    // the button with the delete icon.
                                    if (downloadCallback == this) setComponentVisibility(false, false, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.download_faliure), Toast.LENGTH_SHORT).show();
                            // The arguments (true, false, false) bring back the download button so
                            // the user can try again.
                            if (downloadCallback == this) setComponentVisibility(true, false, false);
                        }
                        // Start the next queued download if it has not begun yet
                        Constants.downloadQueue.removeElement();
                        // The size check runs before getElement, so an empty queue is never read.
                        // A head that is already running is left alone.
                        if (Constants.downloadQueue.getSize() > 0 && Constants.downloadQueue.getElement() != null && !Constants.downloadQueue.getElement().isRunning()) {
                            Constants.downloadQueue.getElement().startDownload();
                        }
                    }
                }

                @Override
                public void onProgressUpdate(Status currentStatus, int downloadedItems, int progress, String libId) {
                    // A positive progress animates the ring to that percentage, for example 40
                    // moves it to 40%. Zero or less keeps it spinning. Updates for other
                    // categories, or reaching a callback that has been replaced, are ignored.
                    if (libId.equalsIgnoreCase(category.getId()) && downloadCallback == this) {
                        if (progress > 0) {
                            circleView.setValueAnimated(progress);
                        } else {
                            circleView.spin();
                        }
                    }
                }

                @Override
                public void onProgress(int progress, String libId) {
                    // Same handling as onProgressUpdate: it needs the same id match and the same
                    // current-callback check.
                    if (libId.equalsIgnoreCase(category.getId()) && downloadCallback == this) {
                        if (progress > 0) {
                            circleView.setValueAnimated(progress);
                        } else {
                            circleView.spin();
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            };

            // Sets the icon only. Whether the button or the ring is visible is decided by
            // checkDownload at the end of this method.
            if (SQLiteHandler.getHandler(context).isCategoryExists(category.getId())) {
                btnDownload.setImageResource(R.drawable.delete);
            } else {
                btnDownload.setImageResource(R.drawable.download_arrow);
            }


            // A tap has three outcomes. A stored category is deleted. A category with a
            // DownloadLib already registered in Constants gets the in-progress toast. Otherwise,
            // given internet and storage permission, a new download starts.
            btnDownload.setOnClickListener(view -> {
                if (SQLiteHandler.getHandler(context).isCategoryExists(category.getId())) {
                    // Deleting resets the icon to the download arrow but leaves visibility as it
                    // was, since the button is already showing.
                    SQLiteHandler.getHandler(context).deleteCategory(category.getId());
                    holder.btnDownload.setImageResource(R.drawable.download_arrow);
                } else {
                    if (Constants.getDownloadLib(category.getId()) == null) {
                        if (Utilities.isInternetAvailable(context)) {
                            // Without write permission, this tap only asks for it with request
                            // code 102 and starts nothing, so the user must tap again after
                            // granting it.
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                            } else {
                                // Checked again because a lib may have been registered while
                                // permission and connection were being checked. If one appears,
                                // checkDownload attaches this tile to it instead.
                                if (Constants.getDownloadLib(category.getId()) == null) {
                                    holder.setComponentVisibility(false, true, false);
                                    // A DownloadLib holding only the category id is queued before
                                    // the extraction starts. Each outcome below calls
                                    // Constants.remove with the same id, and the success path then
                                    // queues a full DownloadLib in its place.
                                    Constants.downloadQueue.addElement(new DownloadLib(context, category.getId()));

                                    // The extraction calls back with a result. Only an
                                    // OfflineCategory with at least one downloaded asset leads to
                                    // a file download. A null result, another class, or zero
                                    // assets falls through to the nothing-to-download toast, and
                                    // the download button comes back.
                                    new DownloadExtractor().downloadCategory(context, result -> {
                                        if (result != null) {
                                            if (result instanceof OfflineCategory) {
                                                OfflineCategory offlineCategory = (OfflineCategory) result;
                                                if (offlineCategory.getDownloadedAssets().size() > 0) {
                                                    // The files go under Constants.basePath plus
                                                    // "/.Products". The lib gets the asset list, the
                                                    // whole result to hand back through
                                                    // getAfterDownload, and holder.downloadCallback as
                                                    // read when the extraction answers.
                                                    String productParentPath = Constants.basePath + "/.Products";
                                                    holder.downloadLib = new DownloadLib(context, category.getId(),
                                                            offlineCategory.getDownloadedAssets(), result, productParentPath, holder.downloadCallback);
                                                    Constants.remove(category.getId());
                                                    Constants.downloadQueue.addElement(holder.downloadLib);
                                                    // Only the queue head is checked. If the head is
                                                    // already running, this download waits until
                                                    // getReport of the running one starts the next
                                                    // element.
                                                    if (!Constants.downloadQueue.getElement().isRunning()) {
                                                        holder.downloadLib.startDownload();
                                                    }
                                                    // Returning here skips the cleanup below, which only
                                                    // the three no-download cases reach.
                                                    return;
                                                }
                                            }
                                            Constants.remove(category.getId());
                                            holder.setComponentVisibility(true, false, false);
                                            Toast.makeText(context, context.getString(R.string.nothing_to_download), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Constants.remove(category.getId());
                                            Toast.makeText(context, context.getString(R.string.nothing_to_download), Toast.LENGTH_SHORT).show();
                                            holder.setComponentVisibility(true, false, false);
                                        }
                                    }, category);
                                } else {
                                    // A lib registered meanwhile is shown and followed through
                                    // checkDownload instead of starting a second download.
                                    holder.checkDownload(category);
                                }
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.download_inprogress), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Sets the final visibility for the current state. If a download is running, it also
            // hands that lib this bind's callback, so progress for the category reaches the
            // rebound holder.
            checkDownload(category);
        }

        /**
         * The first two flags set the button and the ring directly. isDownloaded then forces the
         * button visible with the delete icon, for example (false, false, true) gives a delete
         * button and no ring. It does not reset the icon to the arrow, and progresslay is not
         * touched.
         */
        public void setComponentVisibility(boolean downloadVisibility, boolean progressVisibility, boolean isDownloaded) {
            btnDownload.setVisibility(downloadVisibility ? View.VISIBLE : View.GONE);
            circleView.setVisibility(progressVisibility ? View.VISIBLE : View.GONE);
            if (isDownloaded) {
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setImageResource(R.drawable.delete);
            }
        }


        /**
         * Three states: no lib and stored in SQLite gives the delete button; no lib and not stored
         * gives the download button; a registered lib gives the ring at the lib's progress.
         */
        public void checkDownload(Category category) {
            DownloadLib lib = Constants.getDownloadLib(category.getId());
            if (lib == null) {
                if (SQLiteHandler.getHandler(context).isCategoryExists(category.getId())) {
                    setComponentVisibility(false, false, true);
                } else {
                    setComponentVisibility(true, false, false);
                }
            } else {
                setComponentVisibility(false, true, false);
                if (lib.getProgress() > 0) {
                    // A positive progress from the lib animates the ring there, for example 65
                    // moves it to 65%. Zero keeps the ring spinning until the callback reports a
                    // value.
                    circleView.setValueAnimated(lib.getProgress());
                } else {
                    circleView.spin();
                }
                downloadLib = lib;
                // The lib now reports to this bind's callback, whose reference check against
                // downloadCallback passes, so this holder's ring follows the download.
                downloadLib.setDownloadCallback(downloadCallback);
            }

        }
    }

    /**
     * A plain category tile with a name and a small image. It has no download control and no MORE
     * handling.
     */
    class CategoryMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView cat_image;

        public CategoryMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.categoryName);
            cat_image = (ImageView) itemView.findViewById(R.id.categoryImage);
        }

        /**
         * The image is loaded center-cropped with a 50dp target only when the image string is
         * non-empty. With an empty string the view keeps its current drawable.
         */
        public void bindView(Category category) {
            title.setText(category.getName());
            cat_image.setVisibility(View.VISIBLE);
            if (!category.getImage().isEmpty()) {
                ImageLoader.LoadImageCenterCrop(context, category.getImage(), Utilities.dpTopx(context, 50), Utilities.dpTopx(context, 50), cat_image);
            }
        }
    }


    /**
     * Like CategoryGridViewHolder, but without a download control. Its clicks are set in
     * onBindViewHolder.
     */
    class CatalogueGridViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView cat_image, moreImage;

        public CatalogueGridViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.categoryName);
            cat_image = (ImageView) itemView.findViewById(R.id.categoryImage);
            moreImage = (ImageView) itemView.findViewById(R.id.moreImage);
        }

        /**
         * The MORE tile shows moreImage. Other tiles show the catalogue image, loaded with a 50dp
         * target only when the image string is non-empty.
         */
        public void bindView(Catalogue catalogue, boolean more) {
            title.setText(catalogue.getName());
            if (more) {
                cat_image.setVisibility(View.GONE);
                moreImage.setVisibility(View.VISIBLE);
            } else {
                cat_image.setVisibility(View.VISIBLE);
                moreImage.setVisibility(View.GONE);
                if (!catalogue.getImage().isEmpty()) {
                    ImageLoader.LoadImageCenterCrop(context, catalogue.getImage(), Utilities.dpTopx(context, 50), Utilities.dpTopx(context, 50), cat_image);
                }
            }
        }
    }

    /**
     * A home section row with a title, a view-all button and one body chosen by bindView: a
     * horizontal strip of subcategories, a banner slider, or nothing.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private CustomButton view_all;
        private RecyclerView recyclerView;
        private ImageView cat_image;
        private SliderLayout sliderLayout;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            view_all = (CustomButton) itemView.findViewById(R.id.view_all);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            cat_image = (ImageView) itemView.findViewById(R.id.cat_image);
            sliderLayout = (SliderLayout) itemView.findViewById(R.id.bannerSlider);
        }

        /**
         * removeAllSliders runs first on every bind, so a recycled row never keeps slides from an
         * earlier category. Subcategories take priority over banners when both are present.
         */
        public void bindView(Category category) {
            title.setText(category.getName());
            sliderLayout.removeAllSliders();
            if (category.getCategories() != null && category.getCategories().size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                cat_image.setVisibility(View.GONE);
                sliderLayout.setVisibility(View.GONE);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                // The nested adapter of type subcategory_list reuses this adapter's itemOnClick,
                // so subcategory taps reach the same listener with code 0. The cast needs
                // getCategories to return an ArrayList.
                recyclerView.setAdapter(new RecyclerAdapter<Category>(context, (ArrayList<Category>) category.getCategories(), "subcategory_list", itemOnClick));
            } else if (category.getBanner().size() > 0) {
                recyclerView.setVisibility(View.GONE);
                cat_image.setVisibility(View.GONE);
                sliderLayout.setVisibility(View.VISIBLE);
                // Each banner string becomes a TextSliderView loaded from that string and scaled
                // to fit. The page indicator is hidden on each pass, though once would be enough.
                for (String name : category.getBanner()) {
                    TextSliderView sliderView = new TextSliderView(context);
                    sliderView
                            .image(name)
                            .setScaleType(BaseSliderView.ScaleType.Fit);
                    sliderLayout.addSlider(sliderView);
                    sliderLayout.getPagerIndicator().setVisibility(View.GONE);
                }
                // Auto-cycling is stopped, so the slides change only when swiped.
                sliderLayout.stopAutoCycle();
                ViewGroup.LayoutParams params = sliderLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The slider fills the width. Its height is Utilities.getBannerHeight(2000, 768)
                // plus 25dp, truncated to int.
                params.height = (int) (Utilities.getBannerHeight(2000, 768) + Utilities.dpTopx(context, 25));
                sliderLayout.setLayoutParams(params);
            } else {
                recyclerView.setVisibility(View.GONE);
                cat_image.setVisibility(View.GONE);
                sliderLayout.setVisibility(View.GONE);
            }
        }
    }


    class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private CustomSemiBoldTextView txtProductName;
        private RelativeLayout imageCont;

        public SubCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            txtProductName = (CustomSemiBoldTextView) itemView.findViewById(R.id.name);
            imageCont = (RelativeLayout) itemView.findViewById(R.id.imageCont);
        }

        /**
         * Sets the subcategory name, then builds its image view as the next comment describes.
         */
        public void bindView(Category category) {
            txtProductName.setText(category.getName());
            // The ImageView is created at bind time. It fills imageCont and is centred in it. Old
            // views are removed first, so a recycled holder shows a single image.
            imageCont.removeAllViews();
            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageCont.addView(imageView, layoutParams);
            ImageLoader.LoadImageCenterCrop(context, category.getImage(), Utilities.dpTopx(context, 200), Utilities.dpTopx(context, 200), imageView);
        }
    }

    class HomeLinearViewHolder extends RecyclerView.ViewHolder {
        private CustomSemiBoldTextView txtProductName;
        private RelativeLayout imageCont;

        public HomeLinearViewHolder(@NonNull View itemView) {
            super(itemView);
            txtProductName = (CustomSemiBoldTextView) itemView.findViewById(R.id.name);
            imageCont = (RelativeLayout) itemView.findViewById(R.id.imageCont);
        }

        /**
         * Same pattern as SubCategoryViewHolder, but the new image view is a fixed 80dp square,
         * center-inside, loaded with a 120dp target.
         */
        public void bindView(HomePage.HomeCategory category) {
            txtProductName.setText(category.getName());
            imageCont.removeAllViews();
            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utilities.dpTopx(context, 80), Utilities.dpTopx(context, 80));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageCont.addView(imageView, layoutParams);
            ImageLoader.LoadImageCenterInside(context, category.getImage(), Utilities.dpTopx(context, 120), Utilities.dpTopx(context, 120), imageView);
        }
    }

    class HomeGridViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView txtProductFinish, txtProductSize, txtProductName;
        private SquareImageView imageView;
        private CustomSemiBoldTextView txtProductPrice;
        private ImageView new_icon;

        public HomeGridViewHolder(@NonNull View itemView) {
            super(itemView);
            txtProductFinish = (CustomTextView) itemView.findViewById(R.id.txtProductFinish);
            txtProductSize = (CustomTextView) itemView.findViewById(R.id.txtProductSize);
            txtProductName = (CustomTextView) itemView.findViewById(R.id.txtProductName);
            txtProductPrice = (CustomSemiBoldTextView) itemView.findViewById(R.id.txtProductPrice);
            imageView = (SquareImageView) itemView.findViewById(R.id.imageView);
            new_icon = (ImageView) itemView.findViewById(R.id.new_icon);
        }

        /**
         * Fills name, price, tile size and finish. Tablets request a 300dp image and other devices
         * 200dp. The new badge shows only when is_new is "true" in any letter case.
         */
        public void bindView(Product product) {
            txtProductName.setText(product.getName());
            txtProductPrice.setText(product.getProductprice());
            txtProductSize.setText(product.getTilesize());
            txtProductFinish.setText(product.getFinish());
            if (Utilities.isTabletDevice(context)) {
                ImageLoader.LoadImageCenterInside(context, product.getProductimage(), Utilities.dpTopx(context, 300), Utilities.dpTopx(context, 300), imageView);
            } else {
                ImageLoader.LoadImageCenterInside(context, product.getProductimage(), Utilities.dpTopx(context, 200), Utilities.dpTopx(context, 200), imageView);
            }

            if (product.getIs_new() != null && product.getIs_new().equalsIgnoreCase("true")) {
                new_icon.setVisibility(View.VISIBLE);
            } else {
                new_icon.setVisibility(View.GONE);
            }
        }
    }

    class HomeBrandViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public HomeBrandViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        /**
         * The image is loaded center-inside with a 200dp target. There is no text or click on
         * brand tiles.
         */
        public void bindView(String url) {
            ImageLoader.LoadImageCenterInside(context, url, Utilities.dpTopx(context, 200), Utilities.dpTopx(context, 200), imageView);
        }
    }


    class QuoteViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView recyclerView;

        public QuoteViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }

        /**
         * The request date becomes the title. The quote's products fill a horizontal nested
         * adapter of type quote_product_list. Those tiles open product detail themselves, even
         * though itemOnClick is passed along. The cast needs getProductMinis to return an
         * ArrayList.
         */
        public void bindView(Quote quote) {
            title.setText(quote.getRequest_date());
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new RecyclerAdapter<Product>(context, (ArrayList<Product>) quote.getProductMinis(), "quote_product_list", itemOnClick));
        }
    }

    class QuoteProductViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView txtProductFinish, txtProductSize;
        private CustomSemiBoldTextView txtProductName;
        private SquareImageView imageView;
        private ImageView new_icon;

        public QuoteProductViewHolder(@NonNull View itemView) {
            super(itemView);
            txtProductFinish = (CustomTextView) itemView.findViewById(R.id.txtProductFinish);
            txtProductSize = (CustomTextView) itemView.findViewById(R.id.txtProductSize);
            txtProductName = (CustomSemiBoldTextView) itemView.findViewById(R.id.txtProductName);
            imageView = (SquareImageView) itemView.findViewById(R.id.imageView);
            new_icon = (ImageView) itemView.findViewById(R.id.new_icon);
        }

        /**
         * Same as the home grid bind but with no price: name, size and finish, a 300dp or 200dp
         * image by device, and the new badge.
         */
        public void bindView(Product product) {
            txtProductName.setText(product.getName());
            txtProductSize.setText(product.getTilesize());
            txtProductFinish.setText(product.getFinish());
            if (Utilities.isTabletDevice(context)) {
                ImageLoader.LoadImageCenterInside(context, product.getProductimage(), Utilities.dpTopx(context, 300), Utilities.dpTopx(context, 300), imageView);
            } else {
                ImageLoader.LoadImageCenterInside(context, product.getProductimage(), Utilities.dpTopx(context, 200), Utilities.dpTopx(context, 200), imageView);
            }

            if (product.getIs_new() != null && product.getIs_new().equalsIgnoreCase("true")) {
                new_icon.setVisibility(View.VISIBLE);
            } else {
                new_icon.setVisibility(View.GONE);
            }
        }
    }

    class CatalogueViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView txtDate;
        private CustomSemiBoldTextView txtName;
        private ImageButton btnDownload, btnShare;
        private SquareImageView imageView;
        private ImageView new_icon;

        public CatalogueViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDate = (CustomTextView) itemView.findViewById(R.id.txtDate);
            txtName = (CustomSemiBoldTextView) itemView.findViewById(R.id.txtName);
            btnDownload = (ImageButton) itemView.findViewById(R.id.btnDownload);
            btnShare = (ImageButton) itemView.findViewById(R.id.btnShare);
            imageView = (SquareImageView) itemView.findViewById(R.id.imageView);

            new_icon = itemView.findViewById(R.id.new_icon);
        }

        /**
         * Sets name and date, and loads the image with a 200dp target. The new badge follows the
         * same "true" test as products.
         */
        public void bindView(Catalogue catalogue) {
            txtName.setText(catalogue.getName());
            txtDate.setText(catalogue.getDate());
            ImageLoader.LoadImageCenterInside(context, catalogue.getImage(), Utilities.dpTopx(context, 200), Utilities.dpTopx(context, 200), imageView);
            if (catalogue.getIs_new() != null && catalogue.getIs_new().equalsIgnoreCase("true")) {
                new_icon.setVisibility(View.VISIBLE);
            } else {
                new_icon.setVisibility(View.GONE);
            }
        }
    }

    class SearchProductViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView txtTitle, txtItems;

        public SearchProductViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = (CustomTextView) itemView.findViewById(R.id.txtTitle);
            txtItems = (CustomTextView) itemView.findViewById(R.id.txtItems);
        }

        public void bindView(SearchItem searchItem) {
            txtTitle.setText(searchItem.getTitle());
            // The result count is followed by the word Items, so a count of 12 shows "12 Items".
            txtItems.setText(searchItem.getNum_result() + " Items");
        }
    }

    class DealerViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView address, mobile, email;
        private CustomSemiBoldTextView name, contact_person, type;
        private ImageButton btnLocate;

        public DealerViewHolder(@NonNull View itemView) {
            super(itemView);
            address = (CustomTextView) itemView.findViewById(R.id.address);
            mobile = (CustomTextView) itemView.findViewById(R.id.mobile);
            email = (CustomTextView) itemView.findViewById(R.id.email);
            name = (CustomSemiBoldTextView) itemView.findViewById(R.id.name);
            contact_person = (CustomSemiBoldTextView) itemView.findViewById(R.id.contact_person);
            type = (CustomSemiBoldTextView) itemView.findViewById(R.id.type);
            btnLocate = (ImageButton) itemView.findViewById(R.id.btnLocate);
        }

        /**
         * Sets all six text fields. A null or empty email or mobile is then set explicitly to an
         * empty string.
         */
        public void bindView(Dealer dealer) {
            address.setText(dealer.getAddress());
            mobile.setText(dealer.getMobile());
            email.setText(dealer.getEmail());
            name.setText(dealer.getName());
            contact_person.setText(dealer.getContact_person());
            type.setText(dealer.getType());
            if (dealer.getEmail() == null || dealer.getEmail().isEmpty())
                email.setText("");
            if (dealer.getMobile() == null || dealer.getMobile().isEmpty())
                mobile.setText("");
        }
    }

    class RelatedProductViewHolder extends RecyclerView.ViewHolder {
        private SquareImageView imageView;
        private CustomSemiBoldTextView txtProductName;
        private ImageView new_icon;

        public RelatedProductViewHolder(@NonNull View itemView) {
            super(itemView);
            txtProductName = (CustomSemiBoldTextView) itemView.findViewById(R.id.txtProductName);
            imageView = (SquareImageView) itemView.findViewById(R.id.imageView);
            new_icon = (ImageView) itemView.findViewById(R.id.new_icon);
        }

        /**
         * Name, a 200dp center-inside image and the new badge. Used for both recently_viewed and
         * related_product rows.
         */
        public void bindView(Product product) {
            txtProductName.setText(product.getName());
            ImageLoader.LoadImageCenterInside(context, product.getProductimage(), Utilities.dpTopx(context, 200),
                    Utilities.dpTopx(context, 200), imageView);
            if (product.getIs_new() != null && product.getIs_new().equalsIgnoreCase("true")) {
                new_icon.setVisibility(View.VISIBLE);
            } else {
                new_icon.setVisibility(View.GONE);
            }
        }
    }


    class NewsViewHolder extends RecyclerView.ViewHolder {
        private CustomSemiBoldTextView txtTitle;
        private CustomTextView txtDescription;
        private CustomBoldTextView date;
        private CustomTextView month;
        private CustomTextView year;
        private CustomButton btnReadMore;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = (CustomSemiBoldTextView) itemView.findViewById(R.id.txtTitle);
            txtDescription = (CustomTextView) itemView.findViewById(R.id.txtDescription);
            date = (CustomBoldTextView) itemView.findViewById(R.id.date);
            month = (CustomTextView) itemView.findViewById(R.id.month);
            year = (CustomTextView) itemView.findViewById(R.id.year);
            btnReadMore = (CustomButton) itemView.findViewById(R.id.btnReadMore);
        }

        public void bindView(News news) {
            txtTitle.setText(news.getTitle());
            try {
                // The publish date is split on single spaces and the first three parts go to date,
                // month and year. For example, "A B C" gives A, B and C. A null date or fewer than
                // three parts throws, and the catch clears all three fields, including any already
                // set.
                date.setText(news.getPublish_date().split(" ")[0]);
                month.setText(news.getPublish_date().split(" ")[1]);
                year.setText(news.getPublish_date().split(" ")[2]);
            } catch (Exception e) {
                date.setText("");
                month.setText("");
                year.setText("");
            }

            if (news.getDescription() != null && !news.getDescription().isEmpty()) {
                // Html.fromHtml turns the description's markup into styled text. A null or empty
                // description clears the field.
                txtDescription.setText(Html.fromHtml(news.getDescription()));
            } else {
                txtDescription.setText("");
            }

            // Read more shows only for news with a non-null, non-empty web URL. It is the row's
            // only click target.
            if (news.getWeb_url() != null && !news.getWeb_url().isEmpty()) {
                btnReadMore.setVisibility(View.VISIBLE);
            } else {
                btnReadMore.setVisibility(View.GONE);
            }
        }
    }

    class BlogsViewHolder extends RecyclerView.ViewHolder {
        private CustomSemiBoldTextView txtTitle;
        private CustomTextView txtDescription;
        private CustomBoldTextView date;
        private CustomTextView month;
        private CustomTextView year;
        private CustomButton btnReadMore;

        public BlogsViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = (CustomSemiBoldTextView) itemView.findViewById(R.id.txtTitle);
            txtDescription = (CustomTextView) itemView.findViewById(R.id.txtDescription);
            date = (CustomBoldTextView) itemView.findViewById(R.id.date);
            month = (CustomTextView) itemView.findViewById(R.id.month);
            year = (CustomTextView) itemView.findViewById(R.id.year);
            btnReadMore = (CustomButton) itemView.findViewById(R.id.btnReadMore);
        }

        /**
         * Same binding as NewsViewHolder: a three-part date split with the same clearing on
         * failure, an HTML description, and read more only when a web URL exists.
         */
        public void bindView(Blog blog) {
            txtTitle.setText(blog.getTitle());
            try {
                date.setText(blog.getPublish_date().split(" ")[0]);
                month.setText(blog.getPublish_date().split(" ")[1]);
                year.setText(blog.getPublish_date().split(" ")[2]);
            } catch (Exception e) {
                date.setText("");
                month.setText("");
                year.setText("");
            }

            if (blog.getDescription() != null && !blog.getDescription().isEmpty()) {
                txtDescription.setText(Html.fromHtml(blog.getDescription()));
            } else {
                txtDescription.setText("");
            }

            if (blog.getWeb_url() != null && !blog.getWeb_url().isEmpty()) {
                btnReadMore.setVisibility(View.VISIBLE);
            } else {
                btnReadMore.setVisibility(View.GONE);
            }
        }
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        private CustomSemiBoldTextView txtTitle;
        private CustomTextView txtDescription;
        private CustomBoldTextView date;
        private CustomTextView month;
        private CustomTextView year;
        private CustomTextView txtNotificationDate;
        private CardView notificationRow;
        private SquareImageView imageView;
        private CustomButton btnDelete;
        private CustomButton btnReadMore;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = (CustomSemiBoldTextView) itemView.findViewById(R.id.txtTitle);
            txtDescription = (CustomTextView) itemView.findViewById(R.id.txtDescription);
            notificationRow = itemView.findViewById(R.id.notificationRow);
            txtNotificationDate = itemView.findViewById(R.id.txtNotificationDate);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            imageView = itemView.findViewById(R.id.imageView);

            date = (CustomBoldTextView) itemView.findViewById(R.id.date);
            month = (CustomTextView) itemView.findViewById(R.id.month);
            year = (CustomTextView) itemView.findViewById(R.id.year);
            btnReadMore = (CustomButton) itemView.findViewById(R.id.btnReadMore);
            // The relabelling happens once per holder, since the button comes from the shared blog
            // layout.
            btnReadMore.setText("View");
        }

        /**
         * The created date is split into three parts like the news date, and also shown whole in
         * txtNotificationDate.
         */
        public void bindView(Notification notification) {
            txtTitle.setText(notification.getTitle());
            try {
                date.setText(notification.getCreated_date().split(" ")[0]);
                month.setText(notification.getCreated_date().split(" ")[1]);
                year.setText(notification.getCreated_date().split(" ")[2]);
            } catch (Exception e) {
                date.setText("");
                month.setText("");
                year.setText("");
            }
            txtNotificationDate.setText(notification.getCreated_date());

            if (notification.getDescription() != null && !notification.getDescription().isEmpty()) {
                txtDescription.setText(Html.fromHtml(notification.getDescription()));
            } else {
                txtDescription.setText("");
            }

            // An unread notification, whose viewed value is "no" in any letter case, gets the
            // notification_color background. Any other value gets white, matching what the View
            // tap sets.
            if (notification.getViewed().equalsIgnoreCase("no")) {
                notificationRow.setCardBackgroundColor(context.getResources().getColor(R.color.notification_color));
            } else {
                notificationRow.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // The image is loaded with Picasso only when the image string is non-empty; otherwise
            // the view keeps its current drawable.
            if (!notification.getImage().isEmpty()) {
                Picasso.with(context).load(notification.getImage()).into(imageView);
            }

            btnDelete.setOnClickListener(view -> {
            });

            notificationRow.setOnClickListener(view -> {
            });

        }
    }

    class TVCViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView title;
        private ImageButton videoBtn;
        private ImageView tvc_image;

        public TVCViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (CustomTextView) itemView.findViewById(R.id.title);
            videoBtn = (ImageButton) itemView.findViewById(R.id.videoBtn);
            tvc_image = (ImageView) itemView.findViewById(R.id.tvc_image);

        }

        /**
         * Sets the title and loads the thumbnail with Picasso. The scale type becomes CENTER_CROP
         * only once loading succeeds, so before that, and after an error, the view keeps its
         * layout's scale type.
         */
        public void bindView(Tvc tvcItem) {
            title.setText(tvcItem.getTitle());
            Picasso.with(context)
                    .load(tvcItem.getImage())
                    .into(tvc_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            tvc_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }


    /**
     * Callback contract that passes the context, the download container view and a category id to
     * an implementer when a download button is clicked.
     */
    public interface onDownloadButtonInterface {
        void onDownloadButtonClick(Context context, FrameLayout downloadContainer, String catId);
    }
}
