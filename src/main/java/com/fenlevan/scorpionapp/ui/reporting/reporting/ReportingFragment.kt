/*
 * Shows the reporting screen inside the drawer base and keeps the soft keyboard hidden. Once the
 * layout exists, it hands itself to a new ReportingPresenter as that presenter's view.
 */
package com.fenlevan.scorpionapp.ui.reporting.reporting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar

class ReportingFragment : BaseDrawerFragment(), ReportingContract.View {

    /**
     * Assigned only in onViewCreated, so it must not be read before the view exists.
     */
    private lateinit var presenter: ReportingContract.Presenter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.reporting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment has no activity; the mode stops the keyboard from opening on
        // entry.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        presenter = ReportingPresenter(this)
    }

    override fun toolbar(): CustomToolbar = CustomToolbar(
        activity as AppCompatActivity, getString(R.string.reporting_title)
    )
}
