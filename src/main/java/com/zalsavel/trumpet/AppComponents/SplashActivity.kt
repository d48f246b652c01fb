/*
 * Shows a splash layout for 5000 ms, then starts HomeActivity and finishes, so Back does not
 * return to the splash. Meanwhile blink toggles the stars image every half second. The lifecycle
 * overrides only log their calls to standard output.
 */
package com.zalsavel.trumpet.AppComponents

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView

import com.zalsavel.trumpet.R

class SplashActivity : AppCompatActivity() {
    /**
     * Created with the activity on the main thread; it carries only the delayed HomeActivity
     * launch.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        println("OnCreate Splash Called")
        // Fires once after 5000 ms; finish after startActivity removes the splash from the back
        // stack.
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                finish()
            }
        }, 5000)
        blink()
    }


    override fun onRestart() {
        super.onRestart()
        println("onRestart Splash Called")
    }


    override fun onResume() {
        super.onResume()
        println("onResume Splash Called")
    }

    override fun onStart() {
        super.onStart()
        println("onStart Splash Called")
    }

    override fun onStop() {
        super.onStop()
        println("onStop Splash Called")
    }

    override fun onPause() {
        super.onPause()
        println("onPause Splash Called")
    }

    override fun onDestroy() {
        super.onDestroy()
        println("onDestroy Splash Called")
        // Leaving before the 5000 ms are up opens no HomeActivity later.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        println("onBackPressed Splash Called")
    }

    /**
     * Toggles the stars image every 500 ms: a worker thread sleeps, then posts the change to the
     * Handler created on the calling main thread. Each toggle starts the next by calling blink
     * again, until the activity is destroyed.
     */
    fun blink() {
        // A local Handler, separate from the field, so the cleanup in onDestroy does not cancel
        // blink posts; the isDestroyed check ends the cycle instead.
        val handler = Handler()
        Thread(object : Runnable {
            override fun run() {
                try {
                    // An interruption or any other exception only cuts the wait short, and the
                    // toggle still happens.
                    Thread.sleep(500)
                } catch (e: Exception) {
                }

                handler.post(object : Runnable {
                    override fun run() {
                        // Looked up again on each tick instead of being kept in a field.
                        val stars = findViewById<ImageView>(R.id.stars)
                        // INVISIBLE rather than GONE keeps the image's space, so the layout does
                        // not shift while blinking.
                        if (stars.getVisibility() == View.VISIBLE) {
                            stars.setVisibility(View.INVISIBLE)
                        } else {
                            stars.setVisibility(View.VISIBLE)
                        }
                        if (!isDestroyed) blink()
                    }
                })
            }
        }).start()
    }


}
