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
    private lateinit var container: LinearLayout
    private lateinit var connect_facebook: ImageButton
    private lateinit var fbLoginLay: View
    private lateinit var loginb: LoginButton
    private lateinit var callbackManager: CallbackManager
    private var accessToken: AccessToken? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        container = findViewById(R.id.container)
        fbLoginLay = findViewById(R.id.fbLoginLay)
        loginb = findViewById(R.id.loginb)
        connect_facebook = findViewById(R.id.connect_facebook)
        connect_facebook.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The custom image button delegates to the Facebook LoginButton so its login flow
                // and registered callback run.
                loginb.performClick()
            }
        })
        // Must exist before registerCallback and before any login result arrives via
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create()
        loginb.setReadPermissions(arrayListOf("email", "public_profile"))
        loginb.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                getUserProfile(loginResult!!.accessToken)
            }

            override fun onCancel() {
                ShowNotify("Cancelled by User")
            }

            override fun onError(error: FacebookException?) {
                ShowNotify(error!!.toString())
            }
        })

        addLoginView()

    }


    private fun getUserProfile(currentAccessToken: AccessToken?) {
        val request = GraphRequest.newMeRequest(currentAccessToken, object : GraphRequest.GraphJSONObjectCallback {
            override fun onCompleted(obj: JSONObject?, response: GraphResponse?) {
                // Any failure here, including a null obj, ends in the "Unable to Login" toast.
                try {
                    Utilities.ShowMessages(response.toString())
                    val user_object = User()
                    // optString falls back to an empty string, so missing fields become empty
                    // rather than null.
                    user_object.firstname = obj!!.optString("first_name", "")
                    user_object.lastname = obj.optString("last_name", "")
                    user_object.email = obj.optString("email", "")
                    val first_name = user_object.firstname
                    val last_name = user_object.lastname
                    val email = user_object.email
                    val mobile = user_object.mobile

                    // Registers directly only when all four values are non-empty; otherwise the
                    // register form opens with whatever was fetched.
                    if (first_name!!.isNotEmpty() && last_name!!.isNotEmpty() && email.isNotEmpty() && mobile != null && mobile.isNotEmpty()) {
                        registerUser(user_object)
                    } else {
                        addRegisterView(user_object)
                    }
                } catch (ex: Exception) {
                    System.out.print(ex.message)
                    ShowNotify("Unable to Login")
                }

            }
        })
        val parameters = Bundle()
        // Only these fields come back from the /me request; anything read in onCompleted must be
        // listed here.
        parameters.putString("fields", "first_name, last_name, email")
        request.setParameters(parameters)
        request.executeAsync()
    }


    private fun addLoginView() {
        fbLoginLay.setVisibility(View.VISIBLE)
        // Each view swap clears the container first, so exactly one form is shown at a time.
        container.removeAllViews()
        val loginView = LoginView(this, object : ChangeLayout {
            override fun ChangeLay(Values: Int) {

                // 0 opens registration with no prefilled user; any other value opens forgot
                // password.
                if (Values == 0) {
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
        val loginView = ForgotPasswordView(this, object : ChangeLayout {
            override fun ChangeLay(Values: Int) {

                // Only 0 returns to login; other values leave this view in place.
                if (Values == 0) {
                    addLoginView()
                }
            }
        })
        container.addView(loginView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun addRegisterView(user1: User?) {
        fbLoginLay.setVisibility(View.GONE)
        container.removeAllViews()
        val loginView = RegisterView(this, user1, object : ChangeLayout {
            override fun ChangeLay(Values: Int) {
                if (Values == 0) {
                    addLoginView()
                }
            }
        })
        container.addView(loginView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun ShowMessage(view: View, message: String) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    private fun ShowNotify(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    }


    private fun registerUser(user1: User?) {
    }

    interface ChangeLayout {
        abstract fun ChangeLay(Values: Int)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarding here lets the LoginButton callbacks fire once the Facebook login screen
        // returns.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
