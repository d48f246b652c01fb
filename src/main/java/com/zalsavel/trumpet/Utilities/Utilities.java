/*
 * Static helpers the screens share: screen metrics and pixel maths, fonts and text measuring,
 * connectivity and url checks, formatting of Gson values, storage folders, saved preferences, an
 * inline error panel, catalogue downloads and RecyclerView spacing. setMetrics must run before
 * getBannerHeight, because that method reads the cached widthPixels. The path helpers also store
 * their results in Constants.basePath and Constants.publicPath, and the download callback later
 * reads publicPath. All preferences live in one private file, keyed by CelloPrefs names, and hold
 * JSON or plain strings.
 */
package com.zalsavel.trumpet.Utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsavel.trumpet.Pojo.Catalogue;
import com.zalsavel.trumpet.Pojo.HomePage;
import com.zalsavel.trumpet.Pojo.RequestCallback;
import com.zalsavel.trumpet.Pojo.User;
import com.zalsavel.trumpet.R;
import com.dorvatec.downloadlib.DownloadLib;
import com.dorvatec.downloadlib.interfaces.DownloadCallback;
import com.dorvatec.downloadlib.pojo.Status;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Utilities {
    public static int heightPixels;
    /**
     * Cached by setMetrics and 0 until it runs, so getBannerHeight returns 0 before then.
     */
    public static int widthPixels;

    public static void setMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        heightPixels = metrics.heightPixels;
        widthPixels = metrics.widthPixels;
    }

    public static int dpTopx(Context context, float dp) {
        // Rounds to the nearest pixel: 16dp at density 2.75 is 44px, and 1dp at density 1.5 is
        // 2px, because 1.5 rounds up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Full-width banner height for a source image of srcWidth x srcHeight.
     */
    public static float getBannerHeight(float srcWidth, float srcHeight) {
        // Keeps the source aspect ratio: a 1080px-wide screen and a 720x300 image give
        // 1080*300/720 = 450px. A srcWidth of 0 gives Infinity or NaN, not an exception, because
        // this is float maths.
        return widthPixels * srcHeight / srcWidth;
    }

    /**
     * Width in px of the text drawn at 14sp in the regular font.
     */
    public static float getTextLength(Context context, String text) {
        Paint paint = new Paint();
        paint.setTypeface(getRegularTypeface(context));
        // The 14sp is converted with the scaled density, so the measured width grows with the
        // user's font-size setting.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        return paint.measureText(text);
    }

    public static Typeface getRegularTypeface(Context context) {
        // Always the system sans-serif family; the context is not read.
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static boolean isTabletDevice(Context context) {
        // Screen size buckets are ordered small < normal < large < xlarge, so this comparison
        // counts both large and xlarge layouts as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isInternetAvailable(Context context) {
        // getActiveNetworkInfo is null when no network is active, and the check below treats that
        // as offline. The call needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True for a remote http(s) url; local paths written by getDownloadPath are not valid.
     */
    public static boolean checkValidity(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * Gson maps hold numbers as Double, so whole numbers are written without ".0". Missing → "".
     */
    public static String getValue(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) return "";
        // Example: 12.0 gives "12" and 12.5 gives "12.5". NaN and Infinity fail the % 1 test, so
        // they print as "NaN" and "Infinity".
        if (value instanceof Double && (Double) value % 1 == 0) return String.valueOf(((Double) value).longValue());
        return value.toString();
    }

    public static void trackEvent(Activity activity, String screen, String event, String id, String label) {
        // Only writes to the log; activity is not read.
        Log.i(Constants.TAG, "event " + event + " screen=" + screen + " id=" + id + " label=" + label);
    }

    public static void ShowMessages(String msg) {
        // Nothing is logged unless Constants.DEBUG is set. String.valueOf turns a null msg into
        // "null", because Log.d does not accept a null message.
        if (Constants.DEBUG) Log.d(Constants.TAG, String.valueOf(msg));
    }

    private static String makeDir(File dir) {
        // mkdirs returns false both when the folder already exists and when it cannot be made, so
        // the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * App-private external folder; offline product images go to its ".Products" sub-folder.
     */
    public static String getBasePath(Context context) {
        // Stores the path in Constants.basePath as well as returning it. This app-specific folder
        // needs no storage permission and is removed with the app.
        return Constants.basePath = makeDir(context.getExternalFilesDir(null));
    }

    /**
     * Public folder for downloaded catalogue files.
     */
    public static String getPublicPath(Context context) {
        // Stores the path in Constants.publicPath, which the download callback joins with the file
        // name. This shared folder is named after Constants.TAG and needs WRITE_EXTERNAL_STORAGE,
        // which DownloadCatalogue checks first.
        return Constants.publicPath = makeDir(new File(Environment.getExternalStorageDirectory(), Constants.TAG));
    }

    /**
     * The file DownloadLib writes for this url: flat in basePath/.Products, named from the last "/".
     */
    public static String getDownloadPath(Context context, String url, String productId) {
        // lastIndexOf keeps the leading "/", so ".../img/a.jpg" becomes basePath/.Products/a.jpg.
        // Two urls that end in the same file name map to the same file, and productId is not read.
        // A url with no "/" gives index -1, and substring then throws.
        return new File(new File(getBasePath(context) + "/.Products"), url.substring(url.lastIndexOf("/"))).getAbsolutePath();
    }

    private static SharedPreferences prefs(Context context) {
        // The file is named by the CELLO_PREFS constant, and each other CelloPrefs name is a key
        // inside it.
        return context.getSharedPreferences(CelloPrefs.CELLO_PREFS.name(), Context.MODE_PRIVATE);
    }

    private static String read(Context context, CelloPrefs key, String def) {
        return prefs(context).getString(key.name(), def);
    }

    private static void write(Context context, CelloPrefs key, String value) {
        // apply writes to disk in the background, and a read straight after still sees the new
        // value from memory.
        prefs(context).edit().putString(key.name(), value).apply();
    }

    /**
     * A null user is saved as "{}", which loads back as no user.
     */
    public static void saveUser(Context context, User user) {
        // The stored string is the JSON from User.buildUser; loadUser parses it back with the
        // String overload.
        write(context, CelloPrefs.LOGIN_USER_KEY, User.buildUser(user).toString());
    }

    public static void loadUser(Context context) {
        String json = read(context, CelloPrefs.LOGIN_USER_KEY, null);
        // Sets Constants.user instead of returning it; when nothing is saved, the user becomes
        // null.
        Constants.user = json == null ? null : User.buildUser(json);
    }

    /**
     * Only clears the saved copy; Constants.user is left for the caller.
     */
    public static void logoutUser(Context context, User user) {
        prefs(context).edit().remove(CelloPrefs.LOGIN_USER_KEY.name()).apply();
    }

    public static void saveHomePage(Context context, JSONObject homePage) {
        write(context, CelloPrefs.HOMEPAGE_KEY, homePage.toString());
    }

    public static HomePage getHomePage(Context context) {
        String json = read(context, CelloPrefs.HOMEPAGE_KEY, null);
        // null means no home page has been saved yet.
        return json == null ? null : HomePage.build(json, context);
    }

    public static void saveNavigationBar(Context context, JSONObject navigation) {
        write(context, CelloPrefs.NAV_KEY, navigation.toString());
    }

    public static String getNavigationBar(Context context) {
        // Defaults to "" rather than null when nothing was saved.
        return read(context, CelloPrefs.NAV_KEY, "");
    }

    /**
     * The saved state id, or "" when none was chosen.
     */
    public static String getUserLocation(Context context) {
        return read(context, CelloPrefs.USER_LOCATION_KEY, "");
    }

    public static void saveUserLocation(Context context, String stateId) {
        write(context, CelloPrefs.USER_LOCATION_KEY, stateId);
    }

    public static void showErrorLayout(View layout, String msg, RequestCallback retry) {
        // Shows the Retry button by default.
        showErrorLayout(layout, msg, true, retry);
    }

    /**
     * Fills the (ViewGroup) placeholder with the message and, when showRetry, a "Retry" button that
     * hides the placeholder and calls retry with the placeholder view.
     */
    public static void showErrorLayout(final View layout, String msg, boolean showRetry, final RequestCallback retry) {
        Context context = layout.getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(msg);
        box.addView(text);
        if (showRetry) {
            Button button = new Button(context);
            button.setText("Retry");
            // Hides the panel before calling retry and passes the panel view to it; retry must not
            // be null when showRetry is true.
            button.setOnClickListener(v -> {
                layout.setVisibility(View.GONE);
                retry.result(layout);
            });
            box.addView(button);
        }
        // layout must be a ViewGroup, or the cast throws ClassCastException. Its earlier content
        // is cleared, so repeated calls replace the panel instead of stacking a new one.
        ViewGroup group = (ViewGroup) layout;
        group.removeAllViews();
        group.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Downloads the catalogue file into publicPath with the library's progress dialog, one download
     * at a time, then offers to open it. context must be an Activity.
     */
    public static void DownloadCatalogue(final Context context, Catalogue catalogue) {
        // Without the permission, the call only asks for it and returns. Nothing resumes
        // afterwards, so the user has to tap download again once the permission is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return;
        }
        // Only one download runs at a time: when the queue is not empty, a toast is shown and this
        // request is dropped, not queued.
        if (!Constants.downloadQueue.downloadList.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.download_progress), Toast.LENGTH_SHORT).show();
            return;
        }
        final String link = catalogue.getLink();
        if (link == null || link.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.empty_download), Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        urls.add(link);
        // The progress dialog size is converted to pixels, e.g. 300dp x 130dp is 825 x 358px at
        // density 2.75. getPublicPath also sets the Constants.publicPath that getReport reads.
        DownloadLib downloadLib = new DownloadLib(context, "1002", urls, getPublicPath(context), new DownloadCallback() {
            @Override
            public void getReport(HashMap<Integer, Status> report, DownloadLib lib) {
                // The path is publicPath plus the url's last segment, "/" included: a link ending
                // in /cat.pdf gives publicPath/cat.pdf.
                showOpenCatalogue(context, Constants.publicPath + link.substring(link.lastIndexOf("/")));
                Constants.downloadQueue.getElement().setProgress(0);
                // Removes the finished entry, then starts the next queued one if there is one.
                Constants.downloadQueue.removeElement();
                if (Constants.downloadQueue.getElement() != null) {
                    Constants.downloadQueue.getElement().startDownload();
                }
            }

            @Override
            public void onProgress(int progress, String libId) {
            }

            @Override
            public void onCancel() {
                // Dropping the cancelled entry empties the queue, so a new download is allowed
                // again.
                Constants.downloadQueue.removeElement();
            }

            @Override
            public void onProgressUpdate(Status status, int position, int progress, String libId) {
            }
        }, dpTopx(context, 300), dpTopx(context, 130), false);
        // The queue entry added after the start is what blocks further downloads.
        downloadLib.startDownload();
        Constants.downloadQueue.addElement(downloadLib);
    }

    private static void showOpenCatalogue(final Context context, final String path) {
        // The Snackbar is anchored to the activity's content view, so context must be an Activity.
        // The file opens only if the user taps the action.
        Snackbar.make(((Activity) context).findViewById(android.R.id.content), context.getString(R.string.open_catalogue), Snackbar.LENGTH_LONG)
                .setAction("Open", v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FileProvider builds a content uri under the authority packageName +
                    // ".provider". That authority must match a provider declared in the manifest
                    // whose paths cover the public folder. The read grant lets the chosen viewer
                    // open the file.
                    intent.setData(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path)));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(intent, "Open Catalogue"));
                })
                .show();
    }

    /**
     * Space below every item.
     */
    public static class VerticalItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public VerticalItemDecoration(int space) {
            this.space = space;
        }

        public VerticalItemDecoration(float space) {
            // Rounds a float pixel size, e.g. 7.5 becomes 8.
            this(Math.round(space));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, so the last item gets the space too.
            outRect.bottom = space;
        }
    }

    /**
     * Half the space on each side, so neighbouring items are space apart.
     */
    public static class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public HorizontalItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Splitting the space as space/2 plus the remainder keeps odd sizes exact: space 9
            // gives left 4 and right 5, so neighbours are 4+5 = 9 apart. The first and last items
            // also get half the space on their outer edges.
            outRect.left = space / 2;
            outRect.right = space - space / 2;
        }
    }

    /**
     * Draws a line of the given thickness with the drawable: below each item for VERTICAL, to the
     * right of each item for HORIZONTAL (android.support.v7.widget.DividerItemDecoration constants).
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private final int orientation;
        private final int size;
        private final Drawable divider;

        public DividerItemDecoration(Context context, int orientation, int size, Drawable divider) {
            this.orientation = orientation;
            this.size = size;
            this.divider = divider;
        }

        public DividerItemDecoration(Context context, int orientation, float size, Drawable divider) {
            this(context, orientation, Math.round(size), divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The offset reserves the band that onDraw paints into, so the divider does not
            // overlap the next item.
            if (orientation == android.support.v7.widget.DividerItemDecoration.VERTICAL) outRect.bottom = size;
            else outRect.right = size;
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Only the children attached at the moment are painted, each time the list redraws.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (orientation == android.support.v7.widget.DividerItemDecoration.VERTICAL)
                    divider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + size, child.getBottom() + size);
                else
                    divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
                divider.draw(canvas);
            }
        }
    }
}
