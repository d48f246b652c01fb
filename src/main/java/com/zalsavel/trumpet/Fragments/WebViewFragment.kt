/*
 * Shows one web page inside the host activity, using a title, address and offline flag passed in
 * the fragment arguments. onCreate must run before onCreateView, because it reads the arguments
 * and logs a screen view, and onCreateView then uses title and url to set the action bar and load
 * the page. When there is no connection, a dialog appears instead and sends the user back. While a
 * page loads, ProgressChromeClient passes each progress value to setProgress, which fills
 * progressBar and hides it at completion.
 */
package com.zalsavel.trumpet.Fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.zalsavel.trumpet.Analytics.EventName
import com.zalsavel.trumpet.Analytics.ScreenName
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Utilities
import com.zalsavel.trumpet.Views.CustomTextView

class WebViewFragment : Fragment() {

    private var isOffline:Boolean = false
        private lateinit var webview: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var title:String
    private lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the fragment was created without an arguments Bundle, and any missing
        // key falls back to an empty string.
        title = arguments!!.getString("title", "") // Key,Default value
        url = arguments!!.getString("url", "") // Key,Default value
        isOffline  = arguments!!.getBoolean("isOffline",false)  // Key,Default value

        // The page title is logged as the event label, and the cast needs an attached activity.
        Utilities.trackEvent(activity as Activity, ScreenName.WebPageScreen, EventName.ScreenView, "", title)

    }


    /**
     * The host must be a HomeActivity, or these casts throw ClassCastException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        (activity as HomeActivity).InsideActionbar(title)
        (activity as HomeActivity).showToolbarPadding(true)

        val view = inflater.inflate(R.layout.fragment_web_view, container, false)
        val actionBarText = view.findViewById<CustomTextView>(R.id.action_bar_text)
        actionBarText.text=title

        webview = view.findViewById(R.id.web_view)
        progressBar = view.findViewById(R.id.progress_web_view)
        // WebChromeClient reports progress from 0 to 100, so a max of 100 lets each value be shown
        // as is.
        progressBar.max = 100

        webview.settings.builtInZoomControls = false
        webview.settings.displayZoomControls = false
        webview.settings.javaScriptEnabled=true
        webview.settings.setAppCacheEnabled(false)
        webview.isLongClickable = false
        webview.isHapticFeedbackEnabled = false
        // Returning true consumes every long press, so no selection or context menu appears.
        webview.setOnLongClickListener { true }
        // Only this client reports load progress, which drives progressBar through setProgress.
        webview.webChromeClient= ProgressChromeClient()
        // Setting any WebViewClient makes followed links load in this WebView rather than in an
        // external browser.
        webview.webViewClient = WebViewClient()
        if (Utilities.isInternetAvailable(activity as Context))
        {
            // With an empty url nothing loads, the page stays blank and the progress bar stays
            // visible.
            if(url.length!= 0)
            {
                webview.loadUrl(url)
            }
        }
        else
        {
            // The dialog cannot be cancelled, so the user has to press OK, which dismisses it and
            // leaves the screen through onBackPressed.
            AlertDialog.Builder(activity as Context)
                .setTitle("Network not Connected")
                .setMessage("Please check your Internet Connection")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                    (activity as HomeActivity).onBackPressed()
                }
                .show()
        }
        return view
    }

    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            setProgress(newProgress)
            super.onProgressChanged(view, newProgress)
        }
    }

    fun setProgress(progress: Int) {
        this.progressBar.progress = progress
        // Using >= means any value of 100 or more hides the bar, and nothing in this class makes
        // it visible again for later loads.
        if(progress>=100)
        {
            progressBar.visibility = View.GONE
        }
    }

}
