package com.melratec.utils

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.jetbrains.anko.internals.AnkoInternals
import java.util.Calendar
import java.util.Date

/**
 * Holds the application, so the helpers of this package reach resources and the current activity
 * without being handed a context. The app calls setApp first thing in its onCreate.
 */
object Utils {

    lateinit var app: BaseApp
        private set

    fun setApp(app: Application) {
        this.app = app as BaseApp
    }
}

// Called forms of the helpers of this package that take their receiver as the argument

fun getText(id: Int): String = id.text

fun getColor(id: Int): Int = id.color

fun getDrawable(id: Int): Drawable = id.drawable

fun getDimen(id: Int): Float = id.dimen

fun toPx(value: Int): Int = value.toPx()

fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

fun timestampToFullDate(timestamp: Long): String = timestamp.timestampToFullDate()

fun getActivity(context: Context): Activity? = context.getActivity()

fun getUtc(timestamp: String): String = timestamp.utc

fun getTimestamp(date: Date): Long = date.timestamp

fun getCalendar(date: Date): Calendar = date.calendar

fun getStartOfDay(date: Date): Date = date.startOfDay

fun getEndOfDay(date: Date): Date = date.endOfDay

fun fullDate(calendar: Calendar): String = calendar.fullDate()

fun getScreenHeight(activity: FragmentActivity): Int = activity.screenHeight

fun getActionBarHeight(activity: FragmentActivity): Int = activity.actionBarHeight

fun getByteArray(value: Int): ByteArray = value.byteArray

fun getUIntArray(bytes: ByteArray): IntArray = bytes.uIntArray

@JvmName("splitBuildConfigArrayOf")
fun splitBuildConfigArray(array: String): List<String> = array.splitBuildConfigArray()

/**
 * "[fleet,driver]" gives fleet and driver; "[]" gives an empty list.
 */
fun String.splitBuildConfigArray(): List<String> =
    removePrefix("[").removeSuffix("]").split(",").map { it.trim() }.filter { it.isNotEmpty() }

/**
 * An intent with no component, for results and broadcasts, carrying the pairs as extras.
 */
fun createIntent(action: String?, vararg params: Pair<String, Any?>): Intent =
    Intent(action).also { AnkoInternals.fillIntentArguments(it, params) }

/**
 * "Ann Marie Smith" gives "Ann" and "Marie Smith"; a single word gives it and "".
 */
fun String.splitName(): List<String> = trim().split(" ", limit = 2).let { listOf(it[0], it.getOrElse(1) { "" }.trim()) }

/**
 * Registers the receiver for the actions, for this app's own broadcasts only (the flag that
 * Android 13 and later demand).
 */
fun registerReceiver(context: Context, receiver: BroadcastReceiver, actions: List<String>) {
    val filter = IntentFilter().apply { actions.forEach { addAction(it) } }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    } else {
        context.registerReceiver(receiver, filter)
    }
}

/**
 * Opens the store page of the app with this package name, in the web browser when no store app
 * is installed.
 */
fun Context.openPlayStore(packageName: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        startActivity(intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }
}
