/*
 * Shows an animated splash screen, then opens either the main or the login screen. onCreate hides
 * the system bars, sets the views' starting values, plays five animators together and schedules
 * proceed after 2300 ms on a main-thread handler. Any key press calls proceed early. The finished
 * flag makes proceed run its body only once, and both proceed and onDestroy clear the pending
 * timer.
 */
package com.cyrifen.pandap2p

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.cyrifen.pandap2p.api.model.AuthInfo

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import session.Session

class SplashActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by the first proceed call; every later call returns at once.
     */
    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // hide the status, navigation and caption bars
        WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())

        setContentView(R.layout.activity_nordadex_splash)

        val logo = findViewById<ImageView>(R.id.ivSplashLogo)
        val glow = findViewById<View>(R.id.vSplashGlow)
        val flash = findViewById<View>(R.id.vSplashFlash)

        // initial state for entrance animation
        logo.alpha = 0f
        // Matches the animators' 0.82 start value so the first frame doesn't jump.
        logo.scaleX = 0.82f
        logo.scaleY = 0.82f
        glow.alpha = 0f
        flash.alpha = 0f

        val fadeIn = ObjectAnimator.ofFloat(logo, View.ALPHA, 0f, 1f).setDuration(700)
        val growX = ObjectAnimator.ofFloat(logo, View.SCALE_X, 0.82f, 1f).setDuration(900)
        val growY = ObjectAnimator.ofFloat(logo, View.SCALE_Y, 0.82f, 1f).setDuration(900)
        // Tension 1.2 lets the scale pass slightly beyond 1 before settling at 1.
        growX.interpolator = OvershootInterpolator(1.2f)
        growY.interpolator = OvershootInterpolator(1.2f)

        // glow pulse
        val glowPulse = ObjectAnimator.ofFloat(glow, View.ALPHA, 0f, 0.55f, 0.25f, 0.6f).apply {
            duration = 1500
            interpolator = AccelerateDecelerateInterpolator()
        }

        // brief flash over the logo
        val sheen = ValueAnimator.ofFloat(0f, 0.85f, 0f, 0.5f, 0f).apply {
            duration = 420
            // The flash runs from 650 to 1070 ms, as four segments of 105 ms each, near the end of
            // the 700 ms fade-in.
            startDelay = 650
        }
        // drives the flash view's alpha
        sheen.addUpdateListener { flash.alpha = it.animatedValue as Float }

        AnimatorSet().apply {
            playTogether(fadeIn, growX, growY, glowPulse, sheen)
            start()
        }

        // At 2300 ms the longest animation, the 1500 ms glow, has already finished.
        handler.postDelayed({ proceed() }, 2300)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key, back included.
        proceed()
        return true
    }

    private fun proceed() {
        if (finished) return
        finished = true
        // Cancels the timer if a key press got here first.
        handler.removeCallbacksAndMessages(null)
        val session = Session.get(this)
        val info = session.auth.value as AuthInfo?
        val target =
            if (info?.isSuccess == true || session.hasCredentials()) {
                MainActivity::class.java
            } else {
                LoginActivity::class.java
            }
        startActivity(Intent(this, target))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the delayed proceed from firing after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
