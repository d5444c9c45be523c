/*
 * Strings stored by key; both the default and the stored value may be null.
 */
package com.fenlevan.melratec.crashdetection

interface RSTSecureStorageProvider {
    fun getString(key: String, defValue: String?): String?
    fun setString(key: String, value: String?)
}
