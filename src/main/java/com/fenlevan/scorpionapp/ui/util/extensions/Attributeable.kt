/*
 * Reads one styled attribute from an AttributeSet through the context theme, with no default
 * style. Every getter recycles its TypedArray in a finally block. Each getter handles missing or
 * unreadable values in its own way.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.content.Context
import android.util.AttributeSet

interface Attributeable {
    /**
     * Returns false when the attribute is unset, and null only if reading it throws.
     */
    fun getBoolean(context: Context, attrs: AttributeSet, styleableClass: IntArray, styleableAttr: Int): Boolean? {
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                styleableClass, 0, 0)
        try {
            return typedArray.getBoolean(styleableAttr, false)
        } catch (exception: Exception) {
        } finally {
            typedArray.recycle()
        }
        return null
    }

    fun getColor(context: Context, attrs: AttributeSet, styleableClass: IntArray, styleableAttr: Int): Int? {
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                styleableClass, 0, 0)
        try {
            val colorId = typedArray.getColor(styleableAttr, 0)

            // A colour of 0, such as #00000000, cannot be told apart from an unset attribute, so
            // both give null.
            return if (colorId != 0) colorId
            else null

        } catch (exception: Exception) {
        } finally {
            typedArray.recycle()
        }
        return null
    }

    /**
     * Unset gives 0. No exception is caught here, so a failed read reaches the caller after
     * recycling.
     */
    fun getInt(context: Context, attrs: AttributeSet, styleableClass: IntArray, styleableAttr: Int): Int {
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                styleableClass, 0, 0)
        try {
            return typedArray.getInt(styleableAttr, 0)

        } finally {
            typedArray.recycle()
        }
    }


    /**
     * Null when the attribute is unset or reading it throws.
     */
    fun getString(context: Context, attrs: AttributeSet, styleableClass: IntArray, styleableAttr: Int): String? {
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                styleableClass, 0, 0)
        try {
            return typedArray.getString(styleableAttr)
        } catch (exception: Exception) {
        } finally {
            typedArray.recycle()
        }
        return null
    }
}
