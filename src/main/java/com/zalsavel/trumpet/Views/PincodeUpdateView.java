/*
 * Displays a 200dp-tall panel with one text field for a pincode and an error label, and holds a
 * product id passed in at construction. The btnCancel button validates the field in order. Blank
 * input shows the mandatory-field message, and input shorter than six characters after trimming
 * shows the at-least-six message. Any other input goes to the RequestCallback untrimmed. The error
 * label's text is set, but this class never changes its visibility.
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

public class PincodeUpdateView extends RelativeLayout{
    private Context context;

    private Button btnCancel;
    private EditText txtField;
    private TextView error;
    private RequestCallback requestCallback;
    private String productid;
    /**
     * The only constructor that stores the callback and the product id; both are set before init()
     * runs.
     */
    public PincodeUpdateView(Context context,String productid,RequestCallback requestCallback) {
        super(context);
        this.context=context;
        this.requestCallback=requestCallback;
        this.productid=productid;
        init();
    }

    public PincodeUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public PincodeUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PincodeUpdateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    private void init()
    {
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_pincode_update,null);
        txtField=view.findViewById(R.id.txtField);
        btnCancel=view.findViewById(R.id.btnCancel);
        error=view.findViewById(R.id.error);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txtField.getText().toString().trim().isEmpty())
                {
                    error.setText(context.getString(R.string.mandatoryfield));

                }
                else
                {
                    // Length is measured after trimming, so " 12345 " (five digits) gets
                    // atleast_six, while "1234567" passes because only a lower bound is checked.
                    if(txtField.getText().toString().trim().length()<6)
                    {
                        error.setText(context.getString(R.string.atleast_six));
                    }
                    else
                    {
                        // The raw text is passed on, including any surrounding spaces.
                        requestCallback.result(txtField.getText().toString());
                    }
                }

            }
        });
        addView(view,new LayoutParams(LayoutParams.MATCH_PARENT, Utilities.dpTopx(context, 200)));
    }
}
