/*
 * A static screen that shows the crash detection info layout under a titled toolbar with a back
 * button.
 */
package com.fenlevan.scorpionapp.ui.account.crashinfo

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton

class CrashDetectionInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_crash_detection_info)
    }

    /**
     * The title comes from string resources, and the back button is bound to this activity.
     */
    override fun toolbar(): CustomToolbar? = CustomToolbar(this, getString(R.string.crash_detection_info_screen_title), BackToolbarButton(this))
}
