package com.fenlevan.scorpionapp.ui.util

import android.util.Log

/**
 * Debug logging under one tag.
 */
object JLog {
    private const val TAG = "JLog"

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
