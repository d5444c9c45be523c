/*
 * Declares a lookup of a string by its integer id.
 */
package com.fenlevan.scorpionapp.ui.storage

interface ResourceProvider {
    fun getString(id: Int): String
}
