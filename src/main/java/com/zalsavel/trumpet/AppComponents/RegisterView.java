/*
 * Runs a two-page sign-up form inside a FrameLayout. The first page of a ViewFlipper takes first
 * name, last name, email and mobile; the second takes password, its confirmation and a one-time
 * code. Each field is an included sub-layout whose txtField, icon, title and error children are
 * set up by the init*View methods. Verify runs validatePhase1, which fills the shared params map;
 * a JSONObject reply from SEND_OTP flips forward and swaps the page indicators. Sign up runs
 * validatePhase2, adds the entered code to params and calls CREATE_USER; success stores the parsed
 * user and finishes the hosting Activity.
 */
package com.zalsavel.trumpet.AppComponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalsavel.trumpet.Pojo.User;
import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Utilities.Constants;
import com.zalsavel.trumpet.Utilities.Utilities;
import com.zalsavel.trumpet.Views.CustomButton;
import com.zalsavel.trumpet.Views.CustomSemiBoldTextView;
import com.zalsavel.trumpet.Webservice.APIServices;
import com.zalsavel.trumpet.Webservice.ApiUtils;
import com.zalsavel.trumpet.Webservice.ServiceCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own click listener for four controls, dispatched by view id in onClick.
 */
public class RegisterView extends FrameLayout implements View.OnClickListener {
    final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#$%^&+=!])(?=\\S+$).{8,}$";
    private CustomSemiBoldTextView switchSignIn;
    private CustomButton btnVerify, btnSignUp;
    private Context context;
    /**
     * Shared by both phases: each successful validation clears and refills it, so a service call
     * always sends the fields from the latest passing validation, plus "otp" when createUser adds
     * it.
     */
    HashMap<String, String> params = new HashMap<>();
    private ViewFlipper viewFlipper;
    private View emailView, passwordView, confirmPasswordView, mobileView, firstnameView, lastnameView, otpView;
    private CheckBox checkBox;
    private CardView indicator1, indicator2;
    /**
     * May be null; onClick checks it before use.
     */
    private RegisterActivity.ChangeLayout changeLayout;
    /**
     * When non-null, initData copies its names, email and mobile into the first page.
     */
    private User fbUser;

    /**
     * The only constructor that builds the form. createUser casts context to Activity to finish
     * it, so context must be an Activity.
     */
    public RegisterView(@NonNull Context context, User user, RegisterActivity.ChangeLayout changeLayout) {
        super(context);
        this.changeLayout = changeLayout;
        this.context = context;
        this.fbUser = user;
        init();
    }

    /**
     * Does not inflate the layout or set any field, so an instance made this way shows no form.
     */
    public RegisterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RegisterView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RegisterView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the layout params are supplied later when the tree is attached
        // by addView.
        View view = layoutInflater.inflate(R.layout.view_register, null);
        viewFlipper = view.findViewById(R.id.flipper);
        emailView = view.findViewById(R.id.email);
        passwordView = view.findViewById(R.id.password);
        firstnameView = view.findViewById(R.id.firstname);
        lastnameView = view.findViewById(R.id.lastname);
        mobileView = view.findViewById(R.id.mobile);
        confirmPasswordView = view.findViewById(R.id.confirmPassword);
        otpView = view.findViewById(R.id.otp);
        checkBox = view.findViewById(R.id.is_subscribed);
        btnVerify = view.findViewById(R.id.btnVerify);
        btnSignUp = view.findViewById(R.id.btnSignUp);
        switchSignIn = view.findViewById(R.id.SwitchSignIn);
        indicator1 = view.findViewById(R.id.indicator1);
        indicator2 = view.findViewById(R.id.indicator2);
        // These calls dereference the view fields, so they must come after the findViewById
        // assignments above.
        initEmailView();
        initPasswordView();
        initFirstNameView();
        initLastNameView();
        initMobileView();
        initConfPassView();
        initOTPView();
        btnVerify.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        switchSignIn.setOnClickListener(this);
        view.findViewById(R.id.btnbacktofirst).setOnClickListener(this);
        // White marks the active page. Page one starts active and page two uses the separator
        // color; the flip handlers swap these two colors.
        indicator1.setCardBackgroundColor(Color.WHITE);
        indicator2.setCardBackgroundColor(ContextCompat.getColor(context, R.color.separator));
        // Runs before addView. validatePhase1 can show errors here, for example at once on the
        // mobile field when the supplied user has no mobile.
        initData();
        addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initData() {
        if (fbUser != null) {
            ((EditText) firstnameView.findViewById(R.id.txtField)).setText(fbUser.getFirstname());
            ((EditText) lastnameView.findViewById(R.id.txtField)).setText(fbUser.getLastname());
            ((EditText) emailView.findViewById(R.id.txtField)).setText(fbUser.getEmail());
            ((EditText) mobileView.findViewById(R.id.txtField)).setText(fbUser.getMobile());
            // The boolean is ignored. This only shows or clears field errors and fills params; it
            // calls no service and does not flip the page.
            validatePhase1();
        }
    }

    /**
     * Each init*View follows the same pattern. The try/catch prints the stack trace, so a missing
     * child view in one field does not stop the rest of init.
     */
    private void initFirstNameView() {
        try {
            EditText editText = firstnameView.findViewById(R.id.txtField);
            // Caps input at 256 characters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            ((ImageView) firstnameView.findViewById(R.id.icon)).setImageResource(R.drawable.name);
            editText.setHint(context.getString(R.string.firstname));
            ((TextView) firstnameView.findViewById(R.id.title)).setText(context.getString(R.string.firstname));
            firstnameView.findViewById(R.id.error).setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLastNameView() {
        try {
            EditText editText = lastnameView.findViewById(R.id.txtField);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            ((ImageView) lastnameView.findViewById(R.id.icon)).setImageResource(R.drawable.name);
            editText.setHint(context.getString(R.string.lastname));
            ((TextView) lastnameView.findViewById(R.id.title)).setText(context.getString(R.string.lastname));
            lastnameView.findViewById(R.id.error).setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMobileView() {
        try {
            EditText editText = mobileView.findViewById(R.id.txtField);
            // Caps input at 10 characters. The phone keyboard is used, and IME_ACTION_DONE closes
            // the keyboard instead of moving focus on.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            ((ImageView) mobileView.findViewById(R.id.icon)).setImageResource(R.drawable.mobile);
            editText.setHint(context.getString(R.string.mobile));
            ((TextView) mobileView.findViewById(R.id.title)).setText(context.getString(R.string.mobile));
            mobileView.findViewById(R.id.error).setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initOTPView() {
        try {
            EditText editText = otpView.findViewById(R.id.txtField);
            // Caps the code at 6 digits, with a number keyboard.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            ((ImageView) otpView.findViewById(R.id.icon)).setImageResource(R.drawable.otp_icon);
            editText.setHint(context.getString(R.string.otp));
            ((TextView) otpView.findViewById(R.id.title)).setText(context.getString(R.string.otp));
            otpView.findViewById(R.id.error).setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other init*View methods, this one has no try/catch. An exception here propagates
     * out of init and the constructor.
     */
    private void initPasswordView() {
        EditText editText = passwordView.findViewById(R.id.txtField);
        // With the trimmed minimum of 6 in validatePhase2, accepted passwords are 6 to 20
        // characters long.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        ((ImageView) passwordView.findViewById(R.id.icon)).setImageResource(R.drawable.password);
        editText.setHint(context.getString(R.string.password));
        ((TextView) passwordView.findViewById(R.id.title)).setText(context.getString(R.string.password));
        passwordView.findViewById(R.id.error).setVisibility(GONE);
    }

    /**
     * Also has no try/catch. IME_ACTION_DONE is used here, while the password field moves on with
     * NEXT.
     */
    private void initConfPassView() {
        EditText editText = confirmPasswordView.findViewById(R.id.txtField);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ((ImageView) confirmPasswordView.findViewById(R.id.icon)).setImageResource(R.drawable.password);
        editText.setHint(context.getString(R.string.conf_password));
        ((TextView) confirmPasswordView.findViewById(R.id.title)).setText(context.getString(R.string.conf_password));
        confirmPasswordView.findViewById(R.id.error).setVisibility(GONE);
    }

    private void initEmailView() {
        try {
            EditText editText = emailView.findViewById(R.id.txtField);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            ((ImageView) emailView.findViewById(R.id.icon)).setImageResource(R.drawable.email);
            editText.setHint(context.getString(R.string.email));
            ((TextView) emailView.findViewById(R.id.title)).setText(context.getString(R.string.email));
            emailView.findViewById(R.id.error).setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four cases fall through and are ignored.
        switch (view.getId()) {
            case R.id.btnVerify: {
                verifyUser();
                break;
            }
            case R.id.btnSignUp: {
                createUser();
                break;
            }
            // Goes back to page one. The indicator colors return to their initial state, and the
            // platform slide-left-in and slide-right-out animations reverse the direction used by
            // verifyUser.
            case R.id.btnbacktofirst: {
                indicator1.setCardBackgroundColor(Color.WHITE);
                indicator2.setCardBackgroundColor(ContextCompat.getColor(context, R.color.separator));
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right));
                viewFlipper.showPrevious();
                break;
            }
            case R.id.SwitchSignIn: {
                if (changeLayout != null) {
                    // Hands control to the ChangeLayout with index 0. Nothing happens when no
                    // ChangeLayout was given.
                    changeLayout.switchTo(0);
                }
                break;
            }
        }
    }

    /**
     * The passed view must contain an error child that is a TextView. It is made visible before
     * its text is set.
     */
    private void showError(View view, String error) {
        view.findViewById(R.id.error).setVisibility(VISIBLE);
        ((TextView) view.findViewById(R.id.error)).setText(error);
    }

    private void removeError(View view) {
        view.findViewById(R.id.error).setVisibility(GONE);
    }

    /**
     * When validation fails no request is made; validatePhase1 has already shown the error on the
     * first bad field.
     */
    private void verifyUser() {
        if (validatePhase1())
            new ApiUtils().callService(context, APIServices.ServiceType.SEND_OTP, params, new ServiceCallback() {
                @Override
                public void success(String tag, Object response, String message) {
                    try {
                        // A null or non-JSONObject reply leaves the form on page one and shows no
                        // message.
                        if(response != null && response instanceof JSONObject){
                            // move on to the password / OTP page
                            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right));
                            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left));
                            viewFlipper.showNext();
                            // card changes
                            indicator2.setCardBackgroundColor(Color.WHITE);
                            indicator1.setCardBackgroundColor(ContextCompat.getColor(context, R.color.separator));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String code, String message) {
                    // Shows the server message as a toast. Cancel does nothing.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void cancel() {

                }
            });
    }

    private void createUser() {
        // validatePhase2 rechecks all six fields and rebuilds params. That is why "otp" is put
        // afterwards: the map clear does not wipe it.
        if (validatePhase2()) {
            // the backend checks the entered code against the one it sent by SMS
            String enteredOtp = ((EditText) otpView.findViewById(R.id.txtField)).getText().toString();
            // A code of only whitespace counts as empty and goes to the error branch. Otherwise
            // the untrimmed text is sent.
            if(!enteredOtp.trim().isEmpty()){
                params.put("otp", enteredOtp);
                new ApiUtils().callService(context, APIServices.ServiceType.CREATE_USER, params, new ServiceCallback() {
                    @Override
                    public void success(String tag, Object response, String message) {
                        if(response != null && response instanceof JSONObject){
                            // Parsed from the reply's JSON string, then kept both in
                            // Constants.user and via Utilities.saveUser.
                            Constants.user = User.buildUser(((JSONObject) response).toString());
                            Utilities.saveUser(context, Constants.user);
                            Toast.makeText(context, context.getString(R.string.register_successful), Toast.LENGTH_SHORT).show();
                            ((Activity) context).finish();
                        }
                        // Shown on every success callback, whether or not the reply was a
                        // JSONObject.
                        Toast.makeText(context, context.getString(R.string.welcome_user), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void fail(String code, String message) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }else {
                // Shows the error under the code field; no request is made.
                showError(otpView, context.getString(R.string.otp_error));
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time. Fields
     * that passed have their errors cleared; later fields keep whatever state they had. Example:
     * first name "  " trims to empty and fails, and the email field's old error stays.
     */
    private boolean validatePhase1() {
        String firstname = ((EditText) firstnameView.findViewById(R.id.txtField)).getText().toString();
        String lastname = ((EditText) lastnameView.findViewById(R.id.txtField)).getText().toString();
        String email = ((EditText) emailView.findViewById(R.id.txtField)).getText().toString();
        String mobile = ((EditText) mobileView.findViewById(R.id.txtField)).getText().toString();
        if (firstname == null || firstname.trim().isEmpty()) {
            showError(firstnameView, context.getString(R.string.mandatoryfield));
            return false;
        } else {
            removeError(firstnameView);
        }
        if (lastname == null || lastname.trim().isEmpty()) {
            showError(lastnameView, context.getString(R.string.mandatoryfield));
            return false;
        } else {
            removeError(lastnameView);
        }
        // A non-blank email must also fully match Patterns.EMAIL_ADDRESS.
        if (email == null || email.trim().isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(emailView, context.getString(R.string.email_error));
            return false;
        } else {
            removeError(emailView);
        }
        // Must fully match Patterns.PHONE. A failure here shows the mandatory-field message, not a
        // format message.
        if (mobile == null || mobile.trim().isEmpty() || !android.util.Patterns.PHONE.matcher(mobile).matches()) {
            showError(mobileView, context.getString(R.string.mandatoryfield));
            return false;
        } else {
            removeError(mobileView);
        }
        // Clears only the confirmation field's error; the password field's error is left as it
        // was.
        removeError(confirmPasswordView);
        // Clearing drops keys from an earlier phase-two run, such as "otp", before the page-one
        // request is built.
        params.clear();
        params.put("firstname", firstname);
        params.put("lastname", lastname);
        params.put("email", email);
        params.put("mobile", mobile);
        // fixed password for the OTP request; the user's own password is sent in phase 2
        params.put("password", "Aa!12345678");
        // Always "0" at this step; the checkbox is read only in validatePhase2.
        params.put("is_subscribed", "0");
        return true;
    }

    /**
     * Repeats the four page-one checks, then checks the password and its confirmation. Like
     * validatePhase1, it stops at the first failure.
     */
    private boolean validatePhase2() {
        String firstname = ((EditText) firstnameView.findViewById(R.id.txtField)).getText().toString();
        String lastname = ((EditText) lastnameView.findViewById(R.id.txtField)).getText().toString();
        String email = ((EditText) emailView.findViewById(R.id.txtField)).getText().toString();
        String mobile = ((EditText) mobileView.findViewById(R.id.txtField)).getText().toString();
        String password = ((EditText) passwordView.findViewById(R.id.txtField)).getText().toString();
        String confirmPassword = ((EditText) confirmPasswordView.findViewById(R.id.txtField)).getText().toString();
        if (firstname == null || firstname.trim().isEmpty()) {
            showError(firstnameView, context.getString(R.string.mandatoryfield));
            return false;
        } else {
            removeError(firstnameView);
        }
        if (lastname == null || lastname.trim().isEmpty()) {
            showError(lastnameView, context.getString(R.string.mandatoryfield));
            return false;
        } else {
            removeError(lastnameView);
        }
        if (email == null || email.trim().isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(emailView, context.getString(R.string.email_error));
            return false;
        } else {
            removeError(emailView);
        }
        if (mobile == null || mobile.trim().isEmpty() || !android.util.Patterns.PHONE.matcher(mobile).matches()) {
            showError(mobileView, context.getString(R.string.mandatoryfield));
            return false;
        } else {
            removeError(mobileView);
        }
        // Length is measured after trimming, but the untrimmed text is what gets stored. For
        // example, "abc12" trims to 5 and fails, while " abcdef " trims to 6 and passes.
        if (password == null || password.trim().isEmpty() || password.trim().length() < 6) {
            showError(passwordView, context.getString(R.string.valid_password_error));
            return false;
        } else {
            removeError(passwordView);
        }
        // The comparison is exact and untrimmed, so "abcdef " against "abcdef" fails.
        if (confirmPassword == null || confirmPassword.trim().isEmpty() || !confirmPassword.equals(password)) {
            showError(confirmPasswordView, context.getString(R.string.valid_cofirm_pass));
            return false;
        } else {
            removeError(confirmPasswordView);
        }
        params.clear();
        params.put("firstname", firstname);
        params.put("lastname", lastname);
        params.put("email", email);
        params.put("mobile", mobile);
        params.put("password", password);
        // Maps the checkbox to "1" when checked and "0" otherwise.
        params.put("is_subscribed", checkBox.isChecked() ? "1" : "0");

        return true;
    }
}
