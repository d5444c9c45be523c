/*
 * Hosts DriverBehaviourFragment in a container built in code and takes its toolbar from that
 * fragment. On first start the fragment is added. After recreation the restored fragment replaces
 * the field, so toolbar() works on the live one.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

import android.os.Bundle
import android.widget.RelativeLayout

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar

class DriverBehaviourActivity : BaseActivity() {

    var fragment = DriverBehaviourFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragmentContainer = RelativeLayout(this)
        // A fixed id lets the fragment manager find the fragment again after recreation.
        fragmentContainer.id = R.id.fragmentContainer
        setContentView(fragmentContainer)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(fragmentContainer.id, fragment).commit()
        } else {
            fragment = supportFragmentManager.findFragmentById(fragmentContainer.id) as DriverBehaviourFragment
        }
        reloadToolbar()
    }

    override fun toolbar(): CustomToolbar {
        return fragment.toolbar()
    }
}
