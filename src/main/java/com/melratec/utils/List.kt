/*
 * List helpers that sample a list down to a given length and filter strings by a case-insensitive
 * substring.
 */
package com.melratec.utils

import kotlin.math.ceil

/**
 * Walks from the last index down in steps of count/newLength and takes the ceiling of each
 * position, so the result is in reverse order; for example, 10 items reduced to 4 use positions 9,
 * 6.5, 4 and 1.5, which gives indices 9, 7, 4 and 2.
 */
fun <T> List<T>.reduceUniform(newLength: Int): List<T> {
    val count = this.count()
    return mutableListOf<T>().apply {
        val increment: Double = count.toDouble() / newLength
        var value = (count - 1).toDouble()
        while (this.count() < newLength) {
            add(this@reduceUniform[Math.max(ceil(value).toInt(), 0)]!!)
            value -= increment
        }
    }
}

/**
 * An empty substring returns the list unchanged; otherwise both sides are lowercased before
 * matching.
 */
fun List<String>.filterContains(substring: String) = if (substring.isEmpty()) this else filter { it.lowercase().contains(substring.lowercase()) }
