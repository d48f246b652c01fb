/*
 * Lets the user share a product through an installed app that accepts image sends. share() lists
 * the packages that have an ACTION_SEND image activity and shows them as an icon grid in a dialog.
 * On a tap it dismisses the dialog and either posts a link through the Facebook share dialog or
 * sends the local image file and a text to the chosen package. The Facebook path reads the image
 * and fragment, so setImage and setFragment must be called before share(). The inner adapter turns
 * each package name into a row with the app's icon and label.
 */
package com.zalsavel.trumpet.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.trumpet.R;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareProduct {
    private final ShareDialog shareDialog;
    private Context context;
    private String title;
    private String image;
    private String filePath;
    private String desc;
    private String refUrl;
    private Fragment fragment;
    private AlertDialog alertDialog;

    /**
     * The context must be an Activity because it is cast to one for the ShareDialog; any other
     * Context throws ClassCastException here.
     */
    public ShareProduct(Context context, String title, String filePath, String desc, String refUrl) {
        this.context = context;
        this.title = title;
        this.filePath = filePath;
        this.desc = desc;
        this.refUrl = refUrl;
        shareDialog = new ShareDialog((Activity) context);
    }

    public String getImage() {
        return image;
    }

    public ShareProduct setImage(String image) {
        this.image = image;
        return this;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public ShareProduct setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public void share() {
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // This matches activities, not packages, so a package with several image-send activities
        // appears more than once in the grid.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
        final List<String> packageNamesList = new ArrayList<>();
        for (ResolveInfo resolveInfo : resInfo) {
            packageNamesList.add(resolveInfo.activityInfo.packageName);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Share via...");

        GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.share_dialog_grid_view, null);
        builder.setView(gridView);

        gridView.setAdapter(new ShareImageGridViewAdapter(packageNamesList));
        // show() returns the dialog, which is kept in the field so the click handler can dismiss
        // it.
        alertDialog = builder.show();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = packageNamesList.get(position);
                alertDialog.dismiss();
                // Any package whose name contains facebook takes the link path, and the file at
                // filePath is not sent there.
                if (packageName.contains("facebook")) {
                    // If the link dialog cannot be shown, the tap only closes the picker.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(refUrl != null && !refUrl.isEmpty() ? refUrl : ""))
                                .setContentTitle(title)
                                .setImageUrl(Uri.parse(getImage()))
                                .setContentDescription(desc)
                                .build();
                        // Shown from the fragment given to setFragment, with the image URL taken
                        // from setImage.
                        ShareDialog.show(fragment, linkContent);
                    }
                } else {
                    // The text is the description followed by a store link built from this app's
                    // package name.
                    String txt = desc + "\nInstall this app https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.setPackage(packageName);
                    // FileProvider needs a provider declared with the authority <app
                    // package>.provider whose paths cover filePath; otherwise getUriForFile throws
                    // IllegalArgumentException.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(filePath)));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
                    context.startActivity(shareIntent);
                }
            }
        });
    }

    /**
     * Rows map one-to-one to the package list, and each item's id is its position.
     */
    private class ShareImageGridViewAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private List<String> packageNames;

        ShareImageGridViewAdapter(List<String> packageNames) {
            this.packageNames = packageNames;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return packageNames.size();
        }

        @Override
        public Object getItem(int position) {
            return packageNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            // A new row is inflated and its views are cached in a ViewHolder tag; a recycled row
            // reuses those cached views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.share_dialog_grid_view_item, parent, false);
                viewHolder.imageView = view.findViewById(R.id.share_app_icons);
                viewHolder.textView = view.findViewById(R.id.app_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // If the package cannot be resolved, the exception is printed and a recycled row keeps
            // the icon and label it showed before.
            try {
                String pkgName = packageNames.get(position);
                Drawable drawable = context.getPackageManager().getApplicationIcon(pkgName);
                CharSequence appName = context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(pkgName, 0));
                viewHolder.textView.setText(appName);
                viewHolder.imageView.setImageDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each row fills the grid width and gets a fixed height from Utilities.dpTopx(context,
            // 80).
            ViewGroup.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 80));
            view.setLayoutParams(params);
            return view;
        }

        private class ViewHolder {
            TextView textView;
            ImageView imageView;
        }
    }
}
