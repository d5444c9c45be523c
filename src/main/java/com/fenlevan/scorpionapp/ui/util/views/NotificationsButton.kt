package com.fenlevan.scorpionapp.ui.util.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.domain.AlertEventRepository
import com.fenlevan.scorpionapp.ui.util.ImageUtils
import com.fenlevan.scorpionapp.ui.util.extensions.FleetTypeFace
import com.melratec.utils.getColor
import com.melratec.utils.tint

/**
 * Draws the notification icon and, when there are unread items, a count badge. It registers a
 * broadcast receiver on construction, so the owner must call unregister().
 */
class NotificationsButton(private val context: Context) : Drawable() {
	private var unread: String? = "0"
	private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			val extras = intent.extras
			// A broadcast with no extras throws here. A missing "unread" key sets null, which
			// hides the badge.
			unread = extras!!.getString("unread")
			invalidateSelf()
		}
	}
	private val mPaint: Paint = Paint().apply {
		color = ContextCompat.getColor(context, R.color.theme_notifications_badge)
		strokeWidth = 2f
		style = Paint.Style.FILL
	}
	private val mTextPaint = Paint().apply {
		textAlign = Paint.Align.CENTER
		typeface = FleetTypeFace.bold
		color = ContextCompat.getColor(context, R.color.md_white_1000)
	}
	private var notificationBitmap: Bitmap? = null

	override fun draw(canvas: Canvas) {
		val size = bounds.width()
		// The icon is resized to the bounds width and tinted on every draw, and drawn square and
		// vertically centred.
		notificationBitmap = ImageUtils.resizeIcon(context, "icn_notification", size, size).tint(R.color.theme_topbar_icon.getColor())
		canvas.drawBitmap(notificationBitmap!!, 0f, (bounds.height() - size) / 2f, mPaint)
		if (unread == null || unread == "0") return
		// With size 96, the radius is 24 and the circle's centre is 24 in from the canvas's right
		// edge, at 35% of its height.
		val radius = size / 4
		val cx = (canvas.width - radius)
		val cy = (canvas.height * 0.35).toInt()
		canvas.drawCircle(cx.toFloat(), cy.toFloat(), radius.toFloat(), mPaint)
		mTextPaint.textSize = radius.toFloat()
		mTextPaint.isAntiAlias = true
		// ascent is negative, so subtracting the midpoint of descent and ascent centres the glyphs
		// vertically on cy.
		val yPos = (cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2).toInt()
		canvas.drawText(unread!!, cx.toFloat(), yPos.toFloat(), mTextPaint)
	}

	override fun setAlpha(alpha: Int) {}
	override fun setColorFilter(colorFilter: ColorFilter?) {}
	override fun getOpacity(): Int {
		return PixelFormat.OPAQUE
	}
	
	fun unregister() {
		context.unregisterReceiver(receiver)
	}

	init {
		// This must be balanced by unregister(), or the receiver stays registered after the
		// drawable is dropped.
		context.registerReceiver(receiver, IntentFilter("broadcast_notifications"))
		// This is the initial unread count; later broadcasts overwrite it.
		AlertEventRepository.getAlertEvents({ list ->
			unread = list.filter { !it.markRead }.size.toString()
			invalidateSelf()
		}, null)
	}
}
