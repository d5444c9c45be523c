/*
 * A form for editing the medical data held by the crash detection manager. onCreate inflates the
 * layout and then builds the presenter, which fills in the fields through setData when data is
 * stored. Submit passes the current field values to the presenter's save, which checks the terms
 * box and verification, then either stores the data and calls close or shows one of the error
 * toasts. The terms button opens InfoActivity on the crash terms page.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.info.InfoActivity
import com.fenlevan.scorpionapp.ui.account.info.InfoContract
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.dallarix.realsafetechnology.RSTBloodType
import com.dallarix.realsafetechnology.RSTDiabeticType
import com.melratec.utils.views.DropdownToast

import kotlinx.android.synthetic.main.account_medical_info.*
import org.jetbrains.anko.startActivity

class MedicalInfoActivity : BaseActivity(), MedicalInfoContract.View {

    lateinit var presenter: MedicalInfoPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_medical_info)

        // The presenter is created after setContentView because its init may call setData, which
        // writes to the views. A null rstManager throws here.
        presenter = MedicalInfoPresenter(this, Injector.getInstance().rstManager!!)

        submit.setOnClickListener {
            presenter.save(bloodType.selected, diabetic.selected, medication.text.toString(),
                allergies.text.toString(), other.text.toString())
        }

        tosButton.setOnClickListener {
            startActivity<InfoActivity>("type" to InfoContract.TYPE_CRASH_TOS)
        }

        // The verification view gets the same manager instance that the presenter stores data
        // into.
        verification.crashDetectionManager = Injector.getInstance().rstManager
    }

    override fun toolbar(): CustomToolbar = CustomToolbar(this,
        getString(R.string.medical_info_title), BackToolbarButton(this))

    override fun setData(bloodType: RSTBloodType, diabeticType: RSTDiabeticType, medication: String,
                         allergies: String, other: String) {
        this.bloodType.selected = bloodType
        this.diabetic.selected = diabeticType
        this.medication.text = SpannableStringBuilder(medication)
        this.allergies.text = SpannableStringBuilder(allergies)
        this.other.text = SpannableStringBuilder(other)

        this.verification
        // The box is ticked whenever stored data is loaded, so saving again passes the presenter's
        // terms check without the user ticking it.
        this.tosCheckbox.isChecked = true
    }

    override fun close() {
        // Reports success to a caller that started this screen for a result. This is reached only
        // after save has stored the data.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showFillAllError() {
        DropdownToast.show(2, getString(R.string.medical_info_fill_all_error))
    }

    override fun showVerificationError() {
        DropdownToast.show(2, getString(R.string.medical_info_wrong_verification_error))
    }

    override fun showAcceptTOsError() {
        DropdownToast.show(2, getString(R.string.medical_info_accept_tos_error))
    }

    override fun isTOsChecked(): Boolean {
        return tosCheckbox.isChecked
    }
}
