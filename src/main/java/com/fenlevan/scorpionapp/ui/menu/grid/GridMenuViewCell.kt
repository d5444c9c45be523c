/*
 * Builds one grid cell that shows a title and an icon and shares the grid's space evenly with the
 * other cells. A click reports the cell's current title to the callback. Selection only recolours
 * the icon and text: fleet_red when selected, the unselected menu tint otherwise.
 */
package com.fenlevan.scorpionapp.ui.menu.grid

import android.content.Context
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.R
import com.melratec.utils.activity
import com.melratec.utils.color
import com.melratec.utils.tint

class GridMenuViewCell(context: Context, title: String, imageId: Int, val onClickListener: (String) -> Unit ): LinearLayout(context) {

    val view: View

    /**
     * Read back from the TextView, so the value follows any later change to the text.
     */
    val title: String
        get() = view.findViewById<TextView>(R.id.textView).text.toString()

    init {
        // Inflating with this as the root attaches the layout and returns the cell itself, so
        // GridMenuView can cast the grid's children to this class.
        view = context.activity!!.layoutInflater.inflate(R.layout.menu_grid_cell_view, this)
        view.findViewById<TextView>(R.id.textView).text = title
        view.findViewById<ImageView>(R.id.imageView).setImageDrawable(context.getDrawable(imageId))
        // Zero width and height with a weight of 1 on both axes make GridLayout split the free
        // space equally, so every cell gets the same size.
        val params = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f))
        params.height = 0
        params.width = 0
        view.layoutParams = params

        view.findViewById<View>(R.id.cellBackground).setBackgroundColor(R.color.theme_menu_item_background.color)

        view.run {
            setOnClickListener {onClickListener(this.findViewById<TextView>(R.id.textView).text.toString())}
        }

        // Applies the unselected tint when the cell is created.
        this.setSelected(false)
    }

    override fun setSelected(selected: Boolean) {
        val color = selected
                .let{ if(it) R.color.fleet_red else R.color.theme_menu_item_tint_unselected }
                .let{ ContextCompat.getColor(view.context, it) }
        view.findViewById<ImageView>(R.id.imageView).tint(color)
        view.findViewById<TextView>(R.id.textView).setTextColor(color)
    }
}
