/*
 * Provides the sign-in form for RegisterActivity's layout switcher, with email and password rows
 * built from the same row layout. On sign-in, the email is checked first and then the password,
 * and the first failure is shown under its row. Valid input is sent to the LOGIN service through
 * ApiUtils. A JSONObject reply is turned into a User, stored in Constants.user and saved through
 * Utilities.saveUser, and then the hosting activity is finished. The forgot-password and sign-up
 * links only ask the host, through the ChangeLayout callback, to show another layout.
 */
package com.zalsavel.trumpet.AppComponents;

import android.app.Activity;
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

import com.zalsavel.trumpet.Pojo.User;
import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Utilities.Constants;
import com.zalsavel.trumpet.Utilities.Utilities;
import com.zalsavel.trumpet.Webservice.APIServices;
import com.zalsavel.trumpet.Webservice.ApiUtils;
import com.zalsavel.trumpet.Webservice.ServiceCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private View emailView, passwordView;
    /**
     * Host callback for switching forms; it may be null, and each click handler checks for that.
     */
    private RegisterActivity.ChangeLayout changeLayout;

    /**
     * Only this constructor stores the context and builds the form. The AttributeSet constructors
     * leave the view empty and the context null.
     */
    public LoginView(@NonNull Context context, RegisterActivity.ChangeLayout changeLayout) {
        super(context);
        this.context = context;
        this.changeLayout = changeLayout;

        init();
    }

    public LoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The layout is inflated without a parent and attached at the end with full width and wrapped
     * height. Both rows are located before their setup methods run, because those methods read the
     * emailView and passwordView fields.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_login, null);
        emailView = view.findViewById(R.id.email);
        passwordView = view.findViewById(R.id.password);

        initEmailView();
        initPasswordView();

        view.findViewById(R.id.btnsignIn).setOnClickListener(this);
        view.findViewById(R.id.btnforgotPass).setOnClickListener(this);
        view.findViewById(R.id.SwitchSignUp).setOnClickListener(this);
        addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

    }


    private void initPasswordView() {
        EditText field = passwordView.findViewById(R.id.txtField);
        // The password variation masks the typed characters.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // DONE closes the keyboard from the last field, while the email field uses NEXT to move
        // focus here.
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ((ImageView) passwordView.findViewById(R.id.icon)).setImageResource(R.drawable.password);
        field.setHint(context.getString(R.string.password));
        ((TextView) passwordView.findViewById(R.id.title)).setText(context.getString(R.string.password));
        passwordView.findViewById(R.id.error).setVisibility(GONE);
    }

    private void initEmailView() {
        // If any step of the email row setup throws, the stack trace is printed and the remaining
        // steps for that row are skipped. The password row has no such guard.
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
     * Each row owns its error TextView; showError reveals it with the text, and removeError hides
     * it.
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
        // Index 1 is requested for forgot password and index 0 for sign-up. What each index shows
        // is decided by the host.
        switch (view.getId()) {
            case R.id.btnsignIn:
                loginUser();
                break;
            case R.id.btnforgotPass:
                if (changeLayout != null)
                    changeLayout.switchTo(1);
                break;
            case R.id.SwitchSignUp:
                if (changeLayout != null)
                    changeLayout.switchTo(0);
                break;
        }
    }

    /**
     * Both fields are read before validation, but the password is only checked once the email
     * passes.
     */
    private void loginUser() {
        String username = ((EditText) emailView.findViewById(R.id.txtField)).getText().toString();
        String password = ((EditText) passwordView.findViewById(R.id.txtField)).getText().toString();


        if (username == null || username.trim().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            showError(emailView, context.getString(R.string.email_error));
            return;
        } else {
            removeError(emailView);
        }

        // A password of only spaces is rejected, but an accepted password is sent untrimmed, so "
        // pw " goes to the server as typed.
        if (password == null || password.trim().isEmpty()) {
            showError(passwordView, context.getString(R.string.password_error));
            return;
        } else {
            removeError(passwordView);
        }


        // Request parameters use the keys "email" and "password".
        HashMap<String, String> params = new HashMap<>();
        params.put("email", username);
        params.put("password", password);

        ApiUtils apiUtils = new ApiUtils();
        apiUtils.callService(context, APIServices.ServiceType.LOGIN, params, new ServiceCallback() {
            @Override
            public void success(String tag, Object obj, String msg) {

                // Only a JSONObject payload counts as a login. Any other success payload, or none,
                // leaves the user signed out with no message.
                if (obj != null && obj instanceof JSONObject) {
                    // The user is kept in the shared Constants.user and also saved, so code that
                    // reads either source sees the same account.
                    Constants.user = User.buildUser(((JSONObject) obj).toString());
                    Utilities.saveUser(LoginView.this.context, Constants.user);
                    // After the toast, the context is cast to Activity and finished, which
                    // requires the view to be created with an Activity context.
                    Toast.makeText(LoginView.this.context,
                            LoginView.this.context.getString(R.string.login_successful),
                            Toast.LENGTH_SHORT).show();
                    ((Activity) LoginView.this.context).finish();
                }
            }

            @Override
            public void fail(String tag, String msg) {
                // On failure the service message is shown briefly and the form stays filled in, so
                // the user can retry.
                Toast.makeText(LoginView.this.context,
                        msg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void cancel() {

            }
        });


    }
}
