/*
 * Drives the account screens end to end against the stub Backend: sign in, register with OTP,
 * forgot password, sign out, profile edit, state choice and Facebook sign-in. A test opens
 * HomeActivity with Ui.launch, taps the drawer's Sign In row, and builds RegisterActivity from the
 * intent that home started. Forms are filled through each block's inner txtField. Constants.user
 * holds the signed-in user; tests set it to null and relaunch, to check that the app loads the
 * user again on start. OTPs are read back from the stub server by email.
 */
package com.zalsavel.trumpet

import android.app.Activity
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.facebook.GraphRequest
import com.zalsavel.trumpet.AppComponents.HomeActivity
import com.zalsavel.trumpet.AppComponents.RegisterActivity
import com.zalsavel.trumpet.Pojo.Location
import com.zalsavel.trumpet.Utilities.Constants
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Backend

@RunWith(AppRunner::class)
class AccountTest {
    /** Spinners select as on a device: listeners hear of a selection once it is laid out. */
    @Before fun setUp() {
        Ui.reset()
        // Set before any activity is built, so spinner selection listeners fire as they would on a
        // device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After fun tearDown() {
        // Cleared so the real-selection mode does not leak into other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /**
     * Accepts an activity or a bare view, such as a dialog's decor view, and returns a view to
     * search.
     */
    private fun root(a: Any): View = if (a is Activity) a.window.decorView else a as View
    /**
     * Each form block is an included layout. The block id finds it, and its own txtField holds the
     * text.
     */
    private fun type(a: Any, block: Int, text: String) = root(a).findViewById<View>(block).findViewById<EditText>(R.id.txtField).setText(text)
    /**
     * The last text in a block is taken to be its error line; the asserts compare it with the
     * expected message.
     */
    private fun error(a: Any, block: Int) = Ui.texts(root(a).findViewById<View>(block)).last()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun startRegister(home: HomeActivity): RegisterActivity {
        Ui.tap(Ui.openDrawer(home), "Sign In")
        // Builds the register screen from the intent home started when Sign In was tapped.
        return Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** Signs Asha in through the form, then starts the app again; gives the new home screen. */
    private fun signedIn(): HomeActivity {
        val reg = startRegister(Ui.launch())
        type(reg, R.id.email, "asha@example.com")
        type(reg, R.id.password, "secret123")
        Ui.tap(reg, "Sign In")
        // The register screen finishing is the sign that the backend accepted the sign-in.
        Ui.waitFor("sign-in reply") { reg.isFinishing }
        // Cleared before relaunching, so the returned home screen must restore the user by itself.
        Constants.user = null
        return Ui.launch()
    }

    /** Fills page 1 of the register form and verifies it; gives the OTP the backend sent. */
    private fun toOtpPage(reg: RegisterActivity): String {
        Ui.tap(reg, "New user? Sign Up")
        type(reg, R.id.firstname, "Ravi")
        type(reg, R.id.lastname, "Kumar")
        type(reg, R.id.email, "ravi@example.com")
        type(reg, R.id.mobile, "9123456789")
        Ui.tap(reg, "Verify")
        // Waits for the second page, recognised by its Sign Up button.
        Ui.waitFor("OTP page") { "Sign Up" in Ui.texts(reg) }
        // The code the stub backend generated for this email, which the test types in as the user
        // would.
        return Backend.server.otp("ravi@example.com")!!
    }

    @Test
    fun signIn() {
        val home = signedIn()
        assertTrue(ShadowToast.showedToast("Signed in successfully."))
        assertEquals("asha@example.com", Constants.user!!.email)
        val rows = Ui.texts(Ui.openDrawer(home))
        // After sign-in, the drawer offers Profile, Compare List and Sign Out, and no longer Sign
        // In.
        assertTrue(rows.containsAll(listOf("Profile", "Compare List", "Sign Out")) && "Sign In" !in rows)
    }

    @Test
    fun signInChecksFieldsAndShowsTheRefusal() {
        val reg = startRegister(Ui.launch())
        type(reg, R.id.email, "asha.example.com")
        Ui.tap(reg, "Sign In")
        // Checks run one at a time: a bad email is reported before the password is looked at.
        assertEquals("Please enter a valid email address.", error(reg, R.id.email))
        type(reg, R.id.email, "asha@example.com")
        Ui.tap(reg, "Sign In")
        assertEquals("Please enter your password.", error(reg, R.id.password))
        type(reg, R.id.password, "secret12")
        Ui.tap(reg, "Sign In")
        // A wrong password passes the local checks, and the backend's refusal appears as a toast.
        Ui.waitFor("refusal") { toast() == "Invalid email or password" }
        // The screen stays open and no user is set.
        assertFalse(reg.isFinishing)
        assertNull(Constants.user)
    }

    @Test
    fun registerWithOtp() {
        val reg = startRegister(Ui.launch())
        val otp = toOtpPage(reg)
        type(reg, R.id.password, "ravi123")
        type(reg, R.id.confirmPassword, "ravi123")
        type(reg, R.id.otp, otp)
        Ui.tap(reg, "Sign Up")
        Ui.waitFor("register reply") { reg.isFinishing }
        assertTrue(ShadowToast.showedToast("Registered successfully."))
        assertEquals("Ravi", Constants.user!!.firstname)
        // Cleared, then relaunched, to prove that registration stored the user beyond memory.
        Constants.user = null
        Ui.launch()
        assertEquals("ravi@example.com", Constants.user!!.email)
    }

    @Test
    fun registerRefusesShortPasswordAndWrongOtp() {
        val reg = startRegister(Ui.launch())
        val otp = toOtpPage(reg)
        type(reg, R.id.password, "ravi")
        type(reg, R.id.confirmPassword, "ravi")
        type(reg, R.id.otp, otp)
        Ui.tap(reg, "Sign Up")
        // Four characters fail the local six-character rule before any request is sent.
        assertEquals("Password needs at least 6 characters.", error(reg, R.id.password))
        type(reg, R.id.password, "ravi123")
        type(reg, R.id.confirmPassword, "ravi123")
        // Any six-digit code that differs from the real one.
        type(reg, R.id.otp, if (otp == "000000") "111111" else "000000")
        Ui.tap(reg, "Sign Up")
        Ui.waitFor("backend's refusal") { toast() == "The OTP you entered is incorrect" }
        assertNull(Constants.user)
    }

    @Test
    fun forgotPassword() {
        val reg = startRegister(Ui.launch())
        Ui.tap(reg, "Forgot Password?")
        val field = root(reg).findViewById<View>(R.id.email).findViewById<EditText>(R.id.txtField)
        // The field switches to an email keyboard on the forgot-password page.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.inputType)
        type(reg, R.id.email, "asha@example.com")
        Ui.tap(reg, "Submit")
        Ui.waitFor("reset reply") { toast() == "A link to reset your password has been sent to asha@example.com" }
        // After the reply, the sign-in page, with its Forgot Password? link, is shown again.
        assertTrue("Forgot Password?" in Ui.texts(reg))
    }

    @Test
    fun forgotPasswordChecksTheEmailAndShowsTheRefusal() {
        val reg = startRegister(Ui.launch())
        Ui.tap(reg, "Forgot Password?")
        type(reg, R.id.email, "asha.example.com")
        Ui.tap(reg, "Submit")
        assertEquals("Please enter a valid email address.", error(reg, R.id.email))
        type(reg, R.id.email, "nobody@example.com")
        Ui.tap(reg, "Submit")
        Ui.waitFor("refusal") { toast() == "No account is registered with this email address" }
        // On a refusal, the page stays on the form with its Submit button.
        assertTrue("Submit" in Ui.texts(reg))
    }

    @Test
    fun signOutFromDrawer() {
        val home = signedIn()
        Ui.tap(Ui.openDrawer(home), "Sign Out")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("Do you want to sign out?" in Ui.texts(dialog.window!!.decorView))
        // Choosing No leaves the user signed in.
        Ui.tap(dialog.window!!.decorView, "No")
        assertEquals("asha@example.com", Constants.user!!.email)
        Ui.tap(Ui.openDrawer(home), "Sign Out")
        Ui.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Yes")
        assertNull(Constants.user)
        val rows = Ui.texts(Ui.openDrawer(home))
        assertTrue("Sign In" in rows && "Sign Out" !in rows && "Profile" !in rows && "Compare List" !in rows)
        // A relaunch must not bring back the signed-out user.
        Ui.launch()
        assertNull(Constants.user)
    }

    @Test
    fun editProfileWithNewMobile() {
        val home = signedIn()
        Ui.tap(Ui.openDrawer(home), "Profile")
        // States are fetched for the profile page; a known state name appearing shows the list has
        // loaded.
        Ui.waitFor("profile with states") { "Mumbai" in Ui.texts(home) }
        type(home, R.id.mobile, "9000000001")
        // Tapping the verify control requests an OTP for the new number and shows the OTP panel.
        home.findViewById<View>(R.id.mobile_verified).performClick()
        Ui.waitFor("OTP panel") { "Submit" in Ui.texts(home) }
        // The OTP panel's field sits in the bottombarContainer block, so it is typed like the form
        // fields.
        type(home, R.id.bottombarContainer, Backend.server.otp("asha@example.com")!!)
        Ui.tap(home, "Submit")
        Ui.waitFor("backend's check") { "Mobile number verified." in Ui.texts(home) }
        Ui.tap(home, "Update")
        // Update is accepted only after the number was verified.
        Ui.waitFor("update reply") { "Profile updated." in Ui.texts(home) }
        Constants.user = null
        Ui.launch()
        // The relaunched app reads the new number, so the backend stored it.
        assertEquals("9000000001", Constants.user!!.mobile)
    }

    @Test
    fun editProfileRefusesUnverifiedMobileAndWrongOtp() {
        val home = signedIn()
        Ui.tap(Ui.openDrawer(home), "Profile")
        Ui.waitFor("profile with states") { "Mumbai" in Ui.texts(home) }
        type(home, R.id.mobile, "9000000001")
        Ui.tap(home, "Update")
        // Update is refused locally while the changed number is unverified.
        assertEquals("Please verify your mobile number.", error(home, R.id.mobile))
        home.findViewById<View>(R.id.mobile_verified).performClick()
        Ui.waitFor("OTP panel") { "Submit" in Ui.texts(home) }
        val otp = Backend.server.otp("asha@example.com")!!
        type(home, R.id.bottombarContainer, if (otp == "000000") "111111" else "000000")
        Ui.tap(home, "Submit")
        Ui.waitFor("backend's refusal") { "The OTP you entered is incorrect" in Ui.texts(home) }
        // The user still has the number the backend holds for Asha.
        assertEquals("9876543210", Constants.user!!.mobile)
    }

    @Test
    fun chooseStateFromHeader() {
        val home = Ui.launch()
        home.findViewById<View>(R.id.btnLocation).performClick()
        Ui.waitFor("states") { "All" in Ui.texts(home) }
        val spinner = home.findViewById<Spinner>(R.id.locationSpinner)
        // Finds Karnataka by name, because its position depends on the backend's list.
        spinner.setSelection((0 until spinner.count).first { (spinner.getItemAtPosition(it) as Location.State).state_name == "Karnataka" })
        Ui.tap(home, "Update")
        // Reopens the chooser to read back the saved choice.
        home.findViewById<View>(R.id.btnLocation).performClick()
        Ui.idle()
        assertEquals("Karnataka", (home.findViewById<Spinner>(R.id.locationSpinner).selectedItem as Location.State).state_name)
    }

    @Test
    fun facebookSignInOpensFacebookAndPrefillsTheRegisterForm() {
        val reg = startRegister(Ui.launch())
        reg.findViewById<View>(R.id.connect_facebook).performClick()
        // The Facebook button starts the Facebook login activity for a result.
        assertEquals("com.facebook.FacebookActivity", shadowOf(reg).nextStartedActivityForResult.intent.component!!.className)
        // Facebook's Graph /me reply, handed to the callback of the app's GraphRequest
        val callback = Class.forName(RegisterActivity::class.java.name + "\$getUserProfile\$request\$1").declaredConstructors[0]
            .apply { isAccessible = true }.newInstance(reg) as GraphRequest.GraphJSONObjectCallback
        // A reply with names and email but no mobile, and a null response.
        callback.onCompleted(JSONObject("""{"id":"10","first_name":"Meera","last_name":"Iyer","email":"meera@example.com"}"""), null)
        Ui.idle()
        assertTrue(Ui.texts(reg).containsAll(listOf("Meera", "Iyer", "meera@example.com")))
        // Names and email are prefilled; the mobile field shows its mandatory-field error.
        assertEquals("This field is mandatory.", error(reg, R.id.mobile))
    }

    @Test
    fun facebookSignInCancelledShowsToast() {
        val reg = startRegister(Ui.launch())
        reg.findViewById<View>(R.id.connect_facebook).performClick()
        // Returns RESULT_CANCELED for the Facebook intent, as when the user backs out.
        shadowOf(reg).receiveResult(shadowOf(reg).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Cancelled by User", toast())
    }
}
