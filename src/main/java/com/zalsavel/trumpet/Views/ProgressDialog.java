/*
 * Shows a borderless, transparent dialog of 200 by 200 dp holding a progress animation and a
 * message line. setMessage only stores the text, and show() writes it to the view, so the message
 * must be set before show() to appear. The animation starts after super.show() and stops after
 * super.dismiss(). isCanceled is a flag managed by the caller; it is reset to false whenever the
 * content is built, and its setter can be chained.
 */
package com.zalsavel.trumpet.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Utilities.Utilities;

import ir.alirezabdn.wp7progress.WP10ProgressBar;

public class ProgressDialog extends Dialog {
    private boolean isCanceled = false;
    private String msg;
    private Context context;
    private WP10ProgressBar progressBar;
    private CustomTextView messageView;

    public ProgressDialog(@NonNull Context context) {
        super(context);
        this.context=context;
    }

    public ProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    public ProgressDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context=context;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The title feature is removed before init() calls setContentView, which it must precede,
        // and the transparent background leaves only the custom layout visible.
        super.onCreate(savedInstanceState); requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        init();
    }
    private void init(){
        View customView = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        progressBar = customView.findViewById(R.id.progress_bar);
        messageView = customView.findViewById(R.id.progress_text);

        isCanceled = false;

        setContentView(customView,new FrameLayout.LayoutParams(Utilities.dpTopx(context, 200), Utilities.dpTopx(context, 200)));
    }
    public boolean isCanceled() {
        return isCanceled;
    }



    /**
     * Returns this so calls can be chained, e.g. dialog.setCanceled(true).isCanceled().
     */
    public ProgressDialog setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
        return this;
    }



    public void setMessage(String msg){
        this.msg=msg;
    }


    /**
     * On first display, super.show() runs onCreate, which binds messageView, so the text is
     * written only after that call.
     */
    @Override
    public void show() {
        super.show();
        if(progressBar != null){
            progressBar.showProgressBar();
        }
        messageView.setText(msg);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(progressBar != null){
            progressBar.hideProgressBar();
        }

    }



}
