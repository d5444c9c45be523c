/*
 * Open base activity that wraps its context with ViewPump so the font interceptor set up in App
 * applies to this activity's views.
 */
package com.melratec.installer

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper

/**
 * Base Activity Class to extend
 */

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }
}
