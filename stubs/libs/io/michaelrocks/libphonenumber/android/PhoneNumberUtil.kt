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

    fun isValidNumber(number: Phonenumber.PhoneNumber): Boolean = util.isValidNumber(number.number)

    fun format(number: Phonenumber.PhoneNumber, numberFormat: PhoneNumberFormat): String =
        util.format(number.number, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.valueOf(numberFormat.name))

    fun getAsYouTypeFormatter(regionCode: String?): AsYouTypeFormatter = AsYouTypeFormatter(util.getAsYouTypeFormatter(regionCode))

    enum class PhoneNumberFormat { E164, INTERNATIONAL, NATIONAL, RFC3966 }

    companion object {
        /**
         * The metadata comes with the served library, so the context is not read.
         */
        @JvmStatic
        fun createInstance(context: Context): PhoneNumberUtil = PhoneNumberUtil(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance())

        @JvmStatic
        fun normalizeDigitsOnly(number: CharSequence): String = com.google.i18n.phonenumbers.PhoneNumberUtil.normalizeDigitsOnly(number)
    }
}
