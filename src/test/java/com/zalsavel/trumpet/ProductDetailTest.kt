/*
 * Tests the product detail screen, reached from the home page or from a deep link. The tests cover
 * its texts, variant options, related products, wishlist toggling after sign-in, compare, pincode
 * pricing, the links it opens (PDF chooser, video, buy, share), a share image arriving after
 * leaving, and the full-screen gallery. detail() launches home, taps a product and waits for its
 * SKU, and tap() clicks a view of the current screen by id. galleryAndBack() builds the gallery
 * activity from the intent the detail asked for and hands its result back to home by hand. The
 * Shop steps come from ProductListTest.kt.
 */
package com.zalsavel.trumpet

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.daimajia.slider.library.SliderLayout
import com.squareup.picasso.Picasso
import com.zalsavel.trumpet.AppComponents.FullScreenActivity
import com.zalsavel.trumpet.AppComponents.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class ProductDetailTest {
    @Before
    fun setUp() = Ui.reset()

    /** Opens the detail of a product shown on the home page. */
    private fun detail(name: String, sku: String): HomeActivity = Ui.launch().also {
        // The SKU text shows that the detail has loaded.
        Ui.tap(it, name)
        Shop.waitText(it, sku)
    }

    private fun tap(home: HomeActivity, id: Int) {
        // Looks the id up in the fragment in the main container, so the view comes from the detail
        // rather than from another screen.
        Shop.screen(home).findViewById<View>(id).performClick()
        Ui.idle()
    }

    @Test
    fun detailShowsProductWithVariantsAndRelated() {
        val home = detail("Carrara White Marble", "TL-FL-101")
        val texts = Ui.texts(Shop.screen(home))
        // Checks each expected text on its own, with the text as the message, so a failure names
        // the one that is missing.
        for (t in listOf("Carrara White Marble", "₹ 1250", "Add to Wishlist", "Buy", "Polished vitrified tile with the soft grey veins of Carrara marble.",
                "Stain resistant surface", "Rectified edges for thin joints", "Material", "Vitrified", "Size", "600x600 mm", "800x800 mm",
                "Finish", "Glossy", "Matt", "Related Products", "Carrara White Marble Matt")) assertTrue(t, t in texts)
        // Opening a related product loads SKU TL-FL-102; since the first product has now been
        // viewed, a "Recently Viewed" section appears.
        Ui.tap(Shop.screen(home), "Carrara White Marble Matt")
        Shop.waitText(home, "TL-FL-102")
        assertTrue("Recently Viewed" in Ui.texts(Shop.screen(home)))
    }

    @Test
    fun deepLinkedDetail() {
        val home = Ui.launch()
        // A product_detail link with id "503" opens TL-FL-101; id "999" gets the screen's
        // no-longer-available message.
        Shop.deepLink(home, "503", "product_detail")
        Shop.waitText(home, "TL-FL-101")
        assertTrue("Polished vitrified tile with the soft grey veins of Carrara marble." in Ui.texts(Shop.screen(home)))
        Shop.deepLink(home, "999", "product_detail")
        Shop.waitText(Shop.screen(home), "This link is no longer available")
    }

    @Test
    fun variantOptionReloadsTheMatchingProduct() {
        val home = detail("Carrara White Marble", "TL-FL-101")
        // Picking the Matt variant option reloads the detail as TL-FL-102, and picking Glossy goes
        // back to TL-FL-101.
        Ui.tapItem(Shop.screen(home), "Matt")
        Shop.waitText(home, "TL-FL-102")
        assertTrue("Carrara White Marble Matt" in Ui.texts(Shop.screen(home)))
        Ui.tapItem(Shop.screen(home), "Glossy")
        Shop.waitText(home, "TL-FL-101")
    }

    @Test
    fun wishlistToggleAndCompare() {
        val home = detail("Ivory Subway", "TL-WL-106")
        // Without a session, the wishlist button asks for sign-in; tapping "Sign In" starts the
        // sign-in screen that Shop.signIn completes.
        Ui.tap(Shop.screen(home), "Add to Wishlist")
        Shop.waitText(home, "Please sign in to continue.")
        Ui.tap(home, "Sign In")
        Shop.signIn(home)
        Ui.tap(Shop.screen(home), "Add to Wishlist")
        Shop.waitText(home, "Added to wishlist.")
        Shop.waitText(Shop.screen(home), "Remove from Wishlist")
        tap(home, R.id.btnCompare)
        Shop.waitText(home, "Added to compare list.")
        // Going back and reopening the product must still show "Remove from Wishlist", so the
        // wishlist state survives the reload.
        home.onBackPressed()
        Ui.idle()
        Ui.tap(home, "Ivory Subway")
        Shop.waitText(Shop.screen(home), "Remove from Wishlist")
        Ui.tap(Shop.screen(home), "Remove from Wishlist")
        Shop.waitText(home, "Removed from wishlist.")
        Shop.waitText(Shop.screen(home), "Add to Wishlist")
    }

    @Test
    fun priceForAPincode() {
        val home = detail("Carrara White Marble", "TL-FL-101")
        tap(home, R.id.btnChangePincode)
        // The pincode field and its Submit button sit in the bottom bar, not in the fragment.
        val bar = home.findViewById<View>(R.id.bottombar)
        // Validation runs in order: an empty field gives "mandatory", "4000" gives the six-digit
        // message, "400001" gives the pincode price ₹ 1325 and shows the pincode, and "abcdef"
        // gives the valid-pincode message.
        Ui.tap(bar, "Submit")
        Shop.waitText(bar, "This field is mandatory.")
        bar.findViewById<EditText>(R.id.txtField).setText("4000")
        Ui.tap(bar, "Submit")
        Shop.waitText(bar, "Pincode needs at least six digits.")
        bar.findViewById<EditText>(R.id.txtField).setText("400001")
        Ui.tap(bar, "Submit")
        Shop.waitText(Shop.screen(home), "₹ 1325")
        assertTrue("400001" in Ui.texts(Shop.screen(home)))
        tap(home, R.id.btnChangePincode)
        bar.findViewById<EditText>(R.id.txtField).setText("abcdef")
        Ui.tap(bar, "Submit")
        Shop.waitText(home, "Please enter a valid 6 digit pincode")
    }

    @Test
    fun pdfVideoBuyAndShareOpenTheirLinks() {
        val home = detail("Carrara White Marble", "TL-FL-101")
        // The shadow keeps the activities home has started, and nextStartedActivity hands them out
        // in order.
        val started = shadowOf(home)
        tap(home, R.id.btnOptions)
        // The PDF is offered through a chooser; the intent with the PDF's URL is in EXTRA_INTENT.
        val pdf = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, pdf.action)
        assertTrue(pdf.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data.toString().endsWith("/files/p101-sheet.pdf"))
        tap(home, R.id.videoBtn)
        assertTrue(started.nextStartedActivity.data.toString().endsWith("/tvc/carrara.mp4"))
        Ui.tap(Shop.screen(home), "Buy")
        assertTrue(started.nextStartedActivity.data.toString().endsWith("/products/101"))
        // Installs a share target before sharing so the share sheet lists an app.
        Shop.installShareTarget()
        tap(home, R.id.btnShare)
        val sent = Shop.shareToFirstApp(home)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Carrara White Marble\nSKU : TL-FL-101\nProduct URL : http"))
        // The image goes out as a content URI under the app's provider cache, not as a file path.
        assertEquals("content://com.zalsavel.trumpet.provider/cache/share_image.jpg", sent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun shareImageArrivingAfterLeavingTheDetail() {
        val home = detail("Carrara White Marble", "TL-FL-101")
        Shop.installShareTarget()
        // Counts the bitmaps Picasso has decoded so far; growth past this count shows that the
        // share image was decoded.
        val picasso = Picasso.with(home)
        val decoded = picasso.snapshot.originalBitmapCount
        tap(home, R.id.btnShare)
        // Leaves the detail before the image can arrive.
        home.onBackPressed()
        Ui.waitFor("share image") { picasso.snapshot.originalBitmapCount > decoded }
        // Picasso hands decoded images to their targets in batches, a moment later
        val delivered = System.currentTimeMillis() + 1000
        Ui.waitFor("image delivered") { System.currentTimeMillis() > delivered }
        assertTrue("New Launches" in Ui.texts(home))
    }

    /** Taps the detail's image, opens the gallery it asks for, taps the thumbnail at that index if given and goes back. */
    private fun galleryAndBack(home: HomeActivity, thumbnail: Int? = null): FullScreenActivity {
        // The slide may not exist yet, so this waits for a tappable one before clicking it.
        val slider = Shop.screen(home).findViewById<android.view.ViewGroup>(R.id.bannerSlider)
        Ui.waitFor("slide") { page(slider) != null }
        page(slider)!!.performClick()
        // The click starts the gallery for a result; the same intent builds the real
        // FullScreenActivity.
        val request = shadowOf(home).nextStartedActivityForResult
        val gallery = Robolectric.buildActivity(FullScreenActivity::class.java, request.intent).setup().get()
        // Taps the thumbnail's image at the given adapter position, when one is given.
        if (thumbnail != null) gallery.findViewById<RecyclerView>(R.id.listImages).findViewHolderForAdapterPosition(thumbnail)!!.itemView.findViewById<View>(R.id.image).performClick()
        gallery.onBackPressed()
        // Passes the gallery's result code and intent to home, the way the framework would deliver
        // the result.
        shadowOf(home).receiveResult(request.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        Ui.idle()
        return gallery
    }

    /** The first shown slide, the view inside the slider that takes taps. */
    private fun page(g: android.view.ViewGroup): View? = (0 until g.childCount).map { g.getChildAt(it) }.firstNotNullOfOrNull {
        // Depth first: returns the first shown child that has a click listener, otherwise searches
        // inside child groups; null when none matches.
        if (it.hasOnClickListeners() && it.isShown) it else (it as? android.view.ViewGroup)?.let(::page)
    }

    @Test
    fun fullScreenGalleryAndBack() {
        val home = detail("Carrara White Marble", "TL-FL-101")
        val slider = Shop.screen(home).findViewById<SliderLayout>(R.id.bannerSlider)
        // Moves the slider to position 1 without animation, so picking thumbnail 0 must move it
        // back.
        slider.setCurrentPosition(1, false)
        val gallery = galleryAndBack(home, thumbnail = 0)
        // The gallery's first text is the product name, it uses the list layout, it returns
        // RESULT_OK, and the slider now sits at position 0.
        assertEquals("Carrara White Marble", Ui.texts(gallery).first())
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.gallerywithlist).visibility)
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        assertEquals(0, slider.currentPosition)
        Ui.tapItem(Shop.screen(home), "Matt")
        Shop.waitText(home, "TL-FL-102")
        // For the Matt variant the gallery shows its single imageView, and the detail stays on
        // TL-FL-102 after returning.
        val single = galleryAndBack(home)
        assertEquals(View.VISIBLE, single.findViewById<View>(R.id.imageView).visibility)
        assertTrue("TL-FL-102" in Ui.texts(Shop.screen(home)))
    }
}
