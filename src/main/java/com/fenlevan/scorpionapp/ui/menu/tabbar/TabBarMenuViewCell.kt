/*
 * Builds one tab by inflating the cell layout into itself, filling the label and icon, and
 * reporting taps with the title it was created with. title reads the label text back, and the tab
 * bar uses it to match cells to items. setSelected recolours the icon tint and the label together.
 */
package com.fenlevan.scorpionapp.ui.menu.tabbar

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.R
import com.melratec.utils.activity
import com.melratec.utils.getDrawable

class TabBarMenuViewCell(context: Context, title: String, imageId: Int, val onClickListener: (title: String) -> Unit):
    LinearLayout (context) {

    val view: View

    val title: String
        get() {
            return findViewById<TextView>(R.id.textView).text.toString()
        }

    init {
        view = context.activity!!.layoutInflater.inflate(R.layout.menu_tabbar_cell_view, this)
        findViewById<TextView>(R.id.textView).text = title
        // An image id of 0 means no icon, so any drawable is cleared.
        if (imageId != 0) {
            findViewById<ImageView>(R.id.imageView).setImageDrawable(imageId.getDrawable())
        } else {
            findViewById<ImageView>(R.id.imageView).setImageDrawable(null)
        }
        // Inflating with this as root returns this cell, so the whole cell takes the click.
        view.setOnClickListener {
            onClickListener.invoke(title)
        }
    }

    override fun setSelected(selected: Boolean) {
        // The same colour goes to both icon and text, highlight when selected and the unselected
        // tint otherwise.
        val color = ContextCompat.getColor(view.context,
            if (selected) R.color.menu_highlight else R.color.theme_menu_item_tint_unselected)
        val imageView = findViewById<ImageView>(R.id.imageView)
        imageView.imageTintList = ColorStateList.valueOf(color)
        findViewById<TextView>(R.id.textView).setTextColor(color)
    }
}
