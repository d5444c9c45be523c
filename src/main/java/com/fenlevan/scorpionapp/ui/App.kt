package com.fenlevan.scorpionapp.ui

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.storage.ResourceProvider
import com.melratec.utils.BaseApp
import com.melratec.utils.Utils
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

/**
 * The application: framework set-up, then the objects that the Injector hands out.
 */
class App : BaseApp(), ResourceProvider {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.setApp(this)

        ViewPump.init(ViewPump.builder()
            .addInterceptor(CalligraphyInterceptor(
                CalligraphyConfig.Builder()
                    .setDefaultFontPath(BuildConfig.DEFAULT_FONT)
                    .setFontAttrId(R.attr.fontPath)
                    .build()))
            .build())

        Injector.instance = Injector(this)
    }

    companion object {
        @get:JvmName("sharedInstance")
        lateinit var instance: App

        fun getInstance() = instance
    }
}
