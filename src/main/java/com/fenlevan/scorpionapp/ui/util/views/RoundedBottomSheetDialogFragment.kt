package com.fenlevan.scorpionapp.ui.util.views

import com.fenlevan.scorpionapp.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet whose top corners are rounded.
 */
open class RoundedBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun getTheme(): Int = R.style.RoundedBottomSheetDialog
}
