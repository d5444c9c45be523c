package com.fenlevan.scorpionapp.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.utils.views.DropdownToast
import io.github.inflationx.viewpump.ViewPumpContextWrapper

/**
 * Base of every screen: fonts through ViewPump and the toolbar that toolbar() describes. The
 * toolbar is first built in onPostCreate, once the layout and its fragments are in place;
 * reloadToolbar() before that does nothing.
 */
@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {

    var customToolbar: CustomToolbar? = null
    private var toolbarReady = false

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        toolbarReady = true
        reloadToolbar()
    }

    /**
     * The toolbar of this screen, or null for none.
     */
    open fun toolbar(): CustomToolbar? = null

    fun reloadToolbar() {
        if (!toolbarReady) return
        customToolbar?.onDestroy()
        customToolbar?.remove()
        customToolbar = toolbar()
    }

    fun showErrorGeneric() {
        DropdownToast.showGenericError()
    }

    override fun onDestroy() {
        customToolbar?.onDestroy()
        super.onDestroy()
    }
}
