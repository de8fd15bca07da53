/*
 * Shows the splash layout full screen, then after SPLASH_DURATION starts MainActivity with the
 * launch intent's data and extras and finishes itself. The delayed callback is posted to a
 * main-thread handler, so it runs on the UI thread and onDestroy can cancel it.
 */
package com.quavelin.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.quavelin.app.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // Hides the status and navigation bars on top of the edge-to-edge drawing.
        window.decorView.systemUiVisibility = (
                android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                )

        // Wait 2 seconds, then go to main screen
        handler.postDelayed({
            openHomeScreen()
        }, SPLASH_DURATION)
    }

    private fun openHomeScreen() {
        val intent = Intent(this, MainActivity::class.java)
        // Forwarding the data URI and extras lets a deep link reach MainActivity.handleIntent,
        // which checks it with isAppUrl.
        intent.data = getIntent().data
        intent.putExtras(getIntent())
        startActivity(intent)
        finish() // prevents going back to splash
    }

    override fun onDestroy() {
        // Leaving the splash early cancels the pending main screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
