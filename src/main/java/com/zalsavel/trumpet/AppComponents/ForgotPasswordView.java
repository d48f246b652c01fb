/*
 * Provides the forgot-password form shown inside RegisterActivity's layout switcher. The form has
 * one email row. On submit, the address is checked locally, then sent to the FORGOT_PASSWORD
 * service through ApiUtils. A non-empty reply is shown as a toast and the host is asked to switch
 * back to sign-in. Navigation goes through the RegisterActivity.ChangeLayout callback passed to
 * the constructor.
 */
package com.zalsavel.trumpet.AppComponents;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Webservice.APIServices;
import com.zalsavel.trumpet.Webservice.ApiUtils;
import com.zalsavel.trumpet.Webservice.ServiceCallback;

import java.util.HashMap;

public class ForgotPasswordView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private View emailView;
    /**
     * Host callback used to swap this form for another one; it may be null, and every use checks
     * for that.
     */
    private RegisterActivity.ChangeLayout changeLayout;

    /**
     * Only this constructor stores the context and calls init(). The three AttributeSet
     * constructors below call just the superclass, so they leave the view empty.
     */
    public ForgotPasswordView(@NonNull Context context, RegisterActivity.ChangeLayout changeLayout) {
        super(context);
        this.changeLayout = changeLayout;

        this.context = context;
        init();
    }

    public ForgotPasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ForgotPasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ForgotPasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the view is attached by addView at the end of init with
        // MATCH_PARENT width and WRAP_CONTENT height.
        View view = inflater.inflate(R.layout.view_forot_password, null);
        // The email row is a composite view. Its own txtField, icon, title and error children are
        // looked up inside it, not in the whole layout.
        emailView = view.findViewById(R.id.email);


        initEmailView();

        view.findViewById(R.id.btnsubmit).setOnClickListener(this);
        view.findViewById(R.id.SwitchSignIn).setOnClickListener(this);
        addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

    }

    private void initEmailView() {
        // If any step of the row setup throws, the stack trace is printed and the remaining setup
        // steps for the row are skipped.
        try {

            EditText field = emailView.findViewById(R.id.txtField);
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            field.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            ((ImageView) emailView.findViewById(R.id.icon)).setImageResource(R.drawable.email);
            field.setHint(context.getString(R.string.email));
            ((TextView) emailView.findViewById(R.id.title)).setText(context.getString(R.string.email));
            emailView.findViewById(R.id.error).setVisibility(GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row has its own error TextView. showError reveals it with the message, and removeError
     * hides it again.
     */
    private void showError(View view, String error) {
        view.findViewById(R.id.error).setVisibility(VISIBLE);
        ((TextView) view.findViewById(R.id.error)).setText(error);

    }

    private void removeError(View view) {
        view.findViewById(R.id.error).setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id: submit starts the reset request, and the sign-in link asks the
        // host to switch layouts.
        switch (view.getId()) {
            case R.id.btnsubmit:
                forgotPassword();
                break;
            case R.id.SwitchSignIn:
                switchToSignIn();
                break;
        }
    }

    private void switchToSignIn() {
        // Asks the host to show its layout at index 0.
        if (changeLayout != null)
            changeLayout.switchTo(0);
    }

    private void forgotPassword() {

        String username = ((EditText) emailView.findViewById(R.id.txtField)).getText().toString();


        if (username == null || username.trim().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            showError(emailView, context.getString(R.string.email_error));
            return;
        } else {
            removeError(emailView);
        }


        HashMap<String, String> params = new HashMap<>();
        // The service receives the address as the raw text entered, under the key "email".
        params.put("email", username);


        ApiUtils apiUtils = new ApiUtils();

        apiUtils.callService(context, APIServices.ServiceType.FORGOT_PASSWORD, params, new ServiceCallback() {
            @Override
            public void success(String tag, Object obj, String msg) {

                // A success with a null payload changes nothing on screen. Otherwise the payload's
                // toString() becomes the toast text before the form returns to sign-in.
                if (obj != null) {
                    Toast.makeText(ForgotPasswordView.this.context,
                            obj.toString(),
                            Toast.LENGTH_LONG).show();
                    switchToSignIn();
                }
            }

            @Override
            public void fail(String tag, String msg) {
                // On failure the service message is shown and the form stays open, so the user can
                // retry.
                Toast.makeText(ForgotPasswordView.this.context,
                        msg,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void cancel() {

            }
        });

    }
}
