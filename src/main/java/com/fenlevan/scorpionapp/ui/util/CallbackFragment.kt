package com.fenlevan.scorpionapp.ui.util

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.getSupportFragmentManager
import java.io.Serializable

/**
 * Headless fragment that starts activity with params as extras and passes the result code and data
 * to onActivityResult. The system recreates it through the no-argument constructor, without a
 * callback.
 */
internal class CallbackFragment(): Fragment() {
    // Read at first use, so a fragment that the system recreates takes its host's manager.
    private val fm: FragmentManager by lazy { Injector.instance.context.getSupportFragmentManager()!! }
    private var onActivityResult: ((Int, Intent?) -> Unit)? = null

    constructor(activity: Class<*>, params: Array<out Pair<String, Serializable?>>, onActivityResult: (Int, Intent?) -> Unit): this() {
        this.onActivityResult = onActivityResult

        val intent = Intent(App.instance.applicationContext, activity)
        params.forEach {
            // Every param value must be non-null, or this throws before the activity starts.
            intent.putExtra(it.first, it.second!!)
        }

        // Attach this headless fragment so it can start the activity and receive its result
        fm.beginTransaction().add(this, "FRAGMENT_TAG").commit()
        // Runs the add now so the fragment is attached before startActivityForResult, which needs
        // a host.
        fm.executePendingTransactions()

        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResult?.invoke(resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // The callback runs before the fragment detaches itself.
        fm.beginTransaction().remove(this).commit()
    }
}
