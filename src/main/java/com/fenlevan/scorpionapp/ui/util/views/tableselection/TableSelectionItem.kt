/*
 * A list entry with a display title and an id; it is Serializable so a List of these can travel in
 * intent extras under ITEMS_KEY.
 */
package com.fenlevan.scorpionapp.ui.util.views.tableselection

import java.io.Serializable

data class TableSelectionItem(val title: String, val id: String): Serializable
