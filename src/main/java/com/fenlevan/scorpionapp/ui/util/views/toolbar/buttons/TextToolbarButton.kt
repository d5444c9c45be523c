/*
 * Toolbar button whose icon is its title text, rendered in white into a bitmap; clicks are passed
 * to the supplied lambda.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Size
import android.view.ViewGroup
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.util.extensions.FleetTypeFace
import com.melratec.utils.getColor
import com.melratec.utils.toPx

class TextToolbarButton(
        var title: String,
        val onClickListener: () -> Unit
) : ToolbarButton {
    override val tag = "textButton"

    override fun getSize(toolbarHeight: Int) = Size(ViewGroup.LayoutParams.WRAP_CONTENT, toolbarHeight)

    override fun onToolBarButtonClicked() {
        onClickListener.invoke()
    }

    /**
     * A new bitmap is built on every call, so changes to title show up the next time the drawable
     * is requested.
     */
    override fun getDrawable(): Drawable {
        val context = App.instance.applicationContext
        // Render the title text into a bitmap sized to fit it
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = 15.toPx().toFloat()
        paint.color = R.color.md_white_1000.getColor()
        paint.typeface = FleetTypeFace.regular
        paint.textAlign = Paint.Align.LEFT
        paint.isAntiAlias = true
        // ascent() is negative, so baseline is the distance from the bitmap top to the text
        // baseline, and drawing at that y keeps ascenders inside the bitmap.
        val baseline = -paint.ascent()
        // Sizes are rounded by adding 0.5 and truncating: an ascent of -14.2 and a descent of 3.9
        // give a height of 18. The title must measure at least one pixel wide, because
        // createBitmap needs a positive width.
        val bitmap = Bitmap.createBitmap((paint.measureText(title) + 0.5f).toInt(), (paint.descent() + baseline + 0.5f).toInt(), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawText(title, 0f, baseline, paint)
        return BitmapDrawable(context.resources, bitmap)
    }

    override fun onDestroy() {}
}
