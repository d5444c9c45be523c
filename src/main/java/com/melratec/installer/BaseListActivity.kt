/*
 * Abstract base for list screens: it inflates the shared list layout and shows an up arrow that
 * acts like the back button.
 */
package com.melratec.installer

import android.os.Bundle

/**
 * Base List Class for list pages
 */
abstract class BaseListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.installer_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up is handled as a back press.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
