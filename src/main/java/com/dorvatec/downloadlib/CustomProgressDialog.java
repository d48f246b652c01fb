/*
 * Shows a title-less dialog that the user can't close by touch, holding a message, a percent
 * label, a progress bar and an optional cancel button whose click goes to a DialogCallback. The
 * caller builds it with a size, then feeds it text and percent values and toggles the button. The
 * button's visibility doubles as the cancelable flag that isProgressCancelable reads back.
 */
package com.dorvatec.downloadlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvatec.downloadlib.interfaces.DialogCallback;

public class CustomProgressDialog extends Dialog {

    TextView txtMsg, txtProgress;
    ProgressBar progressBar;
    ImageButton btnCancelProg;

    DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Constructor OF Class
     *
     * @param dialogCallback called when the cancel button is pressed
     */
    public CustomProgressDialog(Context context, int width, int height,
                                final DialogCallback dialogCallback) {
        super(context);

        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        // Set background drawable
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Back presses and outside taps can't close the dialog, so it ends only through the cancel
        // button's callback or a dismiss from code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // View Of Custom ProgressDialog Layout
        View view = getLayoutInflater().inflate(R.layout.view_custom_progress_download_lib, null);
        txtMsg = view.findViewById(R.id.msg);
        txtProgress = view.findViewById(R.id.progress);
        progressBar = view.findViewById(R.id.progressBar);
        btnCancelProg = view.findViewById(R.id.btnCancelProg);
        btnCancelProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCallback.cancel();
            }
        });
        // width and height go into LinearLayout params, so they are pixel sizes or
        // MATCH_PARENT/WRAP_CONTENT.
        setContentView(view, new LinearLayout.LayoutParams(width, height));
    }

    /**
     * Set Text Message On Dialog
     */
    public void setMessage(String msg) {
        txtMsg.setText(msg);
    }

    /**
     * Set progressBar
     */
    public void setProgress(int progress) {
        // The first numeric value turns off the indeterminate animation, and later calls skip
        // this. The label shows the raw int, e.g. 42 gives "42%".
        if (progressBar.isIndeterminate()) {
            progressBar.setIndeterminate(false);
        }
        progressBar.setProgress(progress);
        txtProgress.setText(String.valueOf(progress) + "%");
    }

    public void setProgressCancelable(boolean isProgressCancelable) {
        btnCancelProg.setVisibility(isProgressCancelable ? View.VISIBLE : View.GONE);
    }

    public boolean isProgressCancelable() {
        // Reads the state back from the button, so both GONE and INVISIBLE count as not
        // cancelable.
        return btnCancelProg.getVisibility() == View.VISIBLE;
    }
}
