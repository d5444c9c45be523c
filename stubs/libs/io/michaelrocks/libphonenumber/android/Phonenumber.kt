// Stands in for io.michaelrocks:libphonenumber-android (not served): hands on to the served com.googlecode.libphonenumber.
package io.michaelrocks.libphonenumber.android

class Phonenumber {

    class PhoneNumber(val number: com.google.i18n.phonenumbers.Phonenumber.PhoneNumber) {
        val countryCode: Int = number.countryCode
        val nationalNumber: Long = number.nationalNumber
    }
}
