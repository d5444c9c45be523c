// Stands in for io.michaelrocks:libphonenumber-android (not served): hands on to the served com.googlecode.libphonenumber.
package io.michaelrocks.libphonenumber.android

class AsYouTypeFormatter(private val formatter: com.google.i18n.phonenumbers.AsYouTypeFormatter) {

    fun clear() = formatter.clear()

    fun inputDigit(nextChar: Char): String = formatter.inputDigit(nextChar)
}
