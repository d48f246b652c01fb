/*
 * Displays a 220dp-tall panel with a single text field for an OTP code and an error label. The
 * btnCancel button checks the field: blank or whitespace-only input reveals the error label with
 * the mandatory-field message, and any other input goes to the RequestCallback as typed. The host
 * can call showError afterwards to reveal the same label with its own message.
 */
package com.zalsavel.trumpet.Views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavel.trumpet.Pojo.RequestCallback;
import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Utilities.Utilities;

public class OTPVerifyView extends RelativeLayout{
    private Context context;

    private Button btnCancel;
    private EditText txtField;
    private TextView error;
    private RequestCallback requestCallback;
    /**
     * Sets requestCallback before init() because the button listener reads it; the AttributeSet
     * constructors leave it null.
     */
    public OTPVerifyView(Context context,RequestCallback requestCallback) {
        super(context);
        this.context=context;
        this.requestCallback=requestCallback;
        init();
    }

    public OTPVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public OTPVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OTPVerifyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    private void init()
    {
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_otp_verify,null);
        txtField=view.findViewById(R.id.txtField);
        btnCancel=view.findViewById(R.id.btnCancel);
        error=view.findViewById(R.id.error);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming applies only to the check: "   " counts as empty, while " 1234 " is
                // sent with its spaces kept.
                if (txtField.getText().toString().trim().isEmpty()) {
                    error.setVisibility(VISIBLE);
                    error.setText(context.getString(R.string.mandatoryfield));
                }
                else
                {
                    requestCallback.result(txtField.getText().toString() );
                }
            }
        });
        addView(view,new LayoutParams(LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 220)));
    }
    /**
     * Works any time after init() has bound the error label. It reveals the label and replaces its
     * text but leaves the input field untouched.
     */
    public void showError(String msg){
        error.setVisibility(VISIBLE);
        error.setText(msg);
    }
}
