// Stands in for io.michaelrocks:libphonenumber-android (not served): hands on to the served com.googlecode.libphonenumber.
package io.michaelrocks.libphonenumber.android

import android.content.Context

class PhoneNumberUtil private constructor(private val util: com.google.i18n.phonenumbers.PhoneNumberUtil) {

    /**
     * Throws NumberParseException for text that is not a phone number.
     */
    fun parse(numberToParse: CharSequence?, defaultRegion: String?): Phonenumber.PhoneNumber {
        try {
            return Phonenumber.PhoneNumber(util.parse(numberToParse, defaultRegion))
        } catch (e: com.google.i18n.phonenumbers.NumberParseException) {
            throw NumberParseException(e)
        }
    }

    fun getCountryCodeForRegion(regionCode: String?): Int = util.getCountryCodeForRegion(regionCode)

    companion object {
        /**
         * The metadata comes with the served library, so the context is not read.
         */
        @JvmStatic
        fun createInstance(context: Context): PhoneNumberUtil = PhoneNumberUtil(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance())
    }
}
