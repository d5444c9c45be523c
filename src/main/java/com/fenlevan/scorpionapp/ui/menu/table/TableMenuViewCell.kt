/*
 * Builds one menu row by inflating a title and icon layout into itself, sized to a twelfth of the
 * screen height, and passes its current title to the click listener. Calling setSelected recolors
 * both icon and text, so the row stays consistent with the highlight chosen by the menu.
 */
package com.fenlevan.scorpionapp.ui.menu.table

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.melratec.utils.activity
import com.melratec.utils.screenHeight
import com.melratec.utils.getDrawable
import com.melratec.utils.setHeight

class TableMenuViewCell(
    context: Context,
    title: String,
    @DrawableRes imageId: Int,
    val onClickListener: (String) -> Unit)
    : LinearLayout(context) {

    val view: View = context.activity!!.layoutInflater.inflate(R.layout.menu_table_cell_view, this)

    /**
     * Read back from the text view each time, so it reflects whatever the row currently shows.
     */
    val title: String
        get() = view.findViewById<TextView>(R.id.textView).text.toString()

    override fun setSelected(isSelected: Boolean) {
        // Selected rows use the highlight color and others dark gray, applied to the icon tint and
        // the text alike.
        val color = ContextCompat.getColor(
            view.context,
            if (isSelected) R.color.menu_highlight else R.color.theme_text_gray_dark
        )

        with (view.findViewById<ImageView>(R.id.imageView)) {
            imageTintList = ColorStateList.valueOf(color)
        }

        view.findViewById<TextView>(R.id.textView).setTextColor(color)
    }

    init {
        view.findViewById<TextView>(R.id.textView).text = title

        // Integer division, so a 1920 px screen gives 160 px rows.
        view.setHeight(context.screenHeight / 12)

        // An icon id of 0 means no icon, and the image is cleared.
        if (imageId != 0) {
            view.findViewById<ImageView>(R.id.imageView).setImageDrawable(imageId.getDrawable())
        } else {
            view.findViewById<ImageView>(R.id.imageView).setImageDrawable(null)
        }

        view.setOnClickListener {
            onClickListener((view.findViewById<TextView>(R.id.textView).text as String).toString())
        }
    }
}
