/*
 * Hosts a sign-in screen that swaps one of three child views (LoginView, RegisterView,
 * ForgotPasswordView) inside a container and also offers Facebook login. Tapping the custom
 * Facebook button clicks the SDK LoginButton. The SDK result returns through onActivityResult into
 * the CallbackManager, which calls onSuccess, and getUserProfile then asks the Graph API for the
 * user's name and email. A complete profile goes to registerUser, while an incomplete one opens
 * the register view with the partial user. Child views ask to switch screens by passing an int
 * code through ChangeLayout.
 */
package com.zalsavel.trumpet.AppComponents

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast

import com.zalsavel.trumpet.Pojo.User
import com.zalsavel.trumpet.R
import com.zalsavel.trumpet.Utilities.Utilities
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton

import org.json.JSONObject

class RegisterActivity : AppCompatActivity() {
    /**
     * Holds exactly one child screen at a time, because each add*View method clears it before
     * adding.
     */
    private lateinit var container: LinearLayout
    private lateinit var connectFacebook: ImageButton
    /**
     * Layout around the Facebook controls, shown only while the login view is displayed and gone
     * on the other two screens.
     */
    private lateinit var fbLoginLay: View
    private lateinit var facebookLoginButton: LoginButton
    /**
     * Must be created in onCreate before any onActivityResult, since that method forwards every
     * result to it.
     */
    private lateinit var callbackManager: CallbackManager
    private var accessToken: AccessToken? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        container = findViewById(R.id.container)
        fbLoginLay = findViewById(R.id.fbLoginLay)
        facebookLoginButton = findViewById(R.id.loginb)
        connectFacebook = findViewById(R.id.connect_facebook)
        // The custom button delegates to the SDK LoginButton, so its click starts the Facebook
        // login flow.
        connectFacebook.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                facebookLoginButton.performClick()
            }
        })
        callbackManager = CallbackManager.Factory.create()
        // Asks for email and public profile so the Graph request in getUserProfile can return the
        // email and name fields.
        facebookLoginButton.setReadPermissions(arrayListOf("email", "public_profile"))
        facebookLoginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                // Hands the new token to getUserProfile, which fetches the profile asynchronously.
                getUserProfile(loginResult!!.accessToken)
            }

            override fun onCancel() {
                showNotify("Cancelled by User")
            }

            override fun onError(error: FacebookException?) {
                showNotify(error!!.toString())
            }
        })

        // Login is the first screen shown after creation.
        addLoginView()

    }


    /**
     * Builds a Graph "me" request for the token and runs it asynchronously. onCompleted then
     * chooses between registering directly and showing the register form.
     */
    private fun getUserProfile(currentAccessToken: AccessToken?) {
        val request = GraphRequest.newMeRequest(currentAccessToken, object : GraphRequest.GraphJSONObjectCallback {
            override fun onCompleted(obj: JSONObject?, response: GraphResponse?) {
                try {
                    // Any exception in parsing or in the checks below, including a null obj, is
                    // caught and shown as an "Unable to Login" toast.
                    Utilities.ShowMessages(response.toString())
                    val user = User()
                    // optString with an empty default turns a missing field into an empty string
                    // instead of throwing.
                    user.firstname = obj!!.optString("first_name", "")
                    user.lastname = obj.optString("last_name", "")
                    user.email = obj.optString("email", "")
                    val firstName = user.firstname
                    val lastName = user.lastname
                    val email = user.email
                    // mobile is not read from the Graph response here, so it keeps whatever value
                    // User starts with.
                    val mobile = user.mobile

                    // All four fields must be non-empty to skip the form. For example, a profile
                    // without email yields email "", so addRegisterView opens with the partial
                    // user.
                    if (firstName!!.isNotEmpty() && lastName!!.isNotEmpty() && email.isNotEmpty() && mobile != null && mobile.isNotEmpty()) {
                        registerUser(user)
                    } else {
                        addRegisterView(user)
                    }
                } catch (ex: Exception) {
                    System.out.print(ex.message)
                    showNotify("Unable to Login")
                }

            }
        })
        val parameters = Bundle()
        // Limits the response to the three fields read in onCompleted.
        parameters.putString("fields", "first_name, last_name, email")
        request.setParameters(parameters)
        request.executeAsync()
    }


    private fun addLoginView() {
        fbLoginLay.setVisibility(View.VISIBLE)
        container.removeAllViews()
        val loginView = LoginView(this, object : ChangeLayout {
            override fun switchTo(layout: Int) {

                // Code 0 opens an empty register form; every other code opens the forgot-password
                // screen.
                if (layout == 0) {
                    addRegisterView(null)
                } else {
                    addForgotPasswordView()
                }
            }
        })
        container.addView(loginView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun addForgotPasswordView() {
        fbLoginLay.setVisibility(View.GONE)
        container.removeAllViews()
        val forgotPasswordView = ForgotPasswordView(this, object : ChangeLayout {
            override fun switchTo(layout: Int) {

                // Only code 0 is handled, returning to login; other codes leave this screen in
                // place.
                if (layout == 0) {
                    addLoginView()
                }
            }
        })
        container.addView(forgotPasswordView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun addRegisterView(user: User?) {
        fbLoginLay.setVisibility(View.GONE)
        container.removeAllViews()
        // Receives the partial Facebook user from getUserProfile, or null when opened from the
        // login view.
        val registerView = RegisterView(this, user, object : ChangeLayout {
            override fun switchTo(layout: Int) {
                if (layout == 0) {
                    addLoginView()
                }
            }
        })
        container.addView(registerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun ShowMessage(view: View, message: String) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    /**
     * Short toast used for login cancel, error and failure messages.
     */
    private fun showNotify(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    }


    private fun registerUser(user: User?) {
    }

    /**
     * Lets a child view ask this activity to replace it; each add*View method decides what the int
     * code means.
     */
    interface ChangeLayout {
        fun switchTo(layout: Int)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded so the Facebook SDK can deliver the login result to the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
