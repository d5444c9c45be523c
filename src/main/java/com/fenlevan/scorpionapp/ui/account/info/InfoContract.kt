/*
 * Defines the "type" extra values and the view and presenter interfaces that InfoActivity and
 * InfoPresenter share.
 */
package com.fenlevan.scorpionapp.ui.account.info

interface InfoContract {
    companion object {
        const val TYPE_TERMS = "terms"
        const val TYPE_CRASH_FAQ = "crash_faq"
        const val TYPE_CRASH_TOS = "crash_tos"
    }

    interface View {
        fun loadUrl(url: String)
    }

    interface Presenter
}
