/*
 * Application subclass that, on startup, registers itself with Utils and installs a ViewPump
 * interceptor so Calligraphy applies a default font from assets to inflated views.
 */
package com.melratec.installer

import com.melratec.utils.BaseApp
import com.melratec.utils.Utils
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

/**
 * Application Class
 * All framework configuration goes here
 */

class App : BaseApp() {

    override fun onCreate() {
        super.onCreate()
        // Hands the application instance to Utils before any screen is shown.
        Utils.setApp(this )

        // Font Configuration
        ViewPump.init(ViewPump.builder()
            .addInterceptor(CalligraphyInterceptor(
                CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/SF-Pro-Text-Medium.otf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()))
            .build())
    }
}
