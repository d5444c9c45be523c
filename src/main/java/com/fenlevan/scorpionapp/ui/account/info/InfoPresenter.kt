/*
 * Maps an info type to a bundled asset page and tells the view to load it once, when the presenter
 * is built; any other type loads nothing.
 */
package com.fenlevan.scorpionapp.ui.account.info

class InfoPresenter(internal var view: InfoContract.View,
                    type: String) : InfoContract.Presenter {

    init {
        when (type) {
            InfoContract.TYPE_TERMS -> view.loadUrl("file:///android_asset/tos.html")
            InfoContract.TYPE_CRASH_FAQ -> view.loadUrl("file:///android_asset/realsafe_faq.html")
            InfoContract.TYPE_CRASH_TOS -> view.loadUrl("file:///android_asset/realsafe_tos.html")
        }

    }
}
