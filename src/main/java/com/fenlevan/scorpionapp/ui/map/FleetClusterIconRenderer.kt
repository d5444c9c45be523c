/*
 * Draws a cluster's member count centred on a resized cluster icon and returns that bitmap for the
 * map provider to show.
 */
package com.fenlevan.scorpionapp.ui.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.ImageUtils
import com.fenlevan.scorpionapp.ui.util.extensions.FleetTypeFace
import com.melratec.utils.getColor

class FleetClusterIconRenderer: MapClusterIconRenderer {

    override fun renderClusterIcon(size: Int, context: Context): Bitmap {
        var bmp: Bitmap?

        bmp = ImageUtils.resizeIcon(context, if(size > 15) "icn_map_cluster_red" else "icn_map_cluster_orange", context.resources.getDimensionPixelSize(R.dimen.cluster_icon_width), context.resources.getDimensionPixelSize(R.dimen.cluster_icon_width))
        // The copy is a mutable ARGB_8888 bitmap, which Canvas needs to draw on.
        bmp = bmp!!.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bmp!!)
        val mPaint = Paint()
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.typeface = FleetTypeFace.regular
        // Text size is a third of the icon width, so a 96 px icon gets 32 px text.
        val correctSp = canvas.width/3
        mPaint.textSize = correctSp.toFloat()
        mPaint.isAntiAlias = true
        mPaint.color = R.color.md_white_1000.getColor()

        val xPos = canvas.width / 2
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down to centre the glyphs vertically.
        val yPos = (canvas.height / 2 - (mPaint.descent() + mPaint.ascent()) / 2).toInt()
        canvas.drawText(size.toString(), xPos.toFloat(), yPos.toFloat(), mPaint)

        return  bmp
    }
}
