/*
 * List row model whose title also serves as its search text through Searchable.
 */
package com.fenlevan.scorpionapp.ui.settings

import com.fenlevan.scorpionapp.data.interfaces.Searchable

data class SettingsItem(

        val title: String,

        val onPressedListener: () -> Unit

) : Searchable {

    override val searchTitle: String
        get() = title
}
