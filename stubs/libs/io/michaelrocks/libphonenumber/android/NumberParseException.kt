// Stands in for io.michaelrocks:libphonenumber-android (not served): hands on to the served com.googlecode.libphonenumber.
package io.michaelrocks.libphonenumber.android

class NumberParseException(cause: com.google.i18n.phonenumbers.NumberParseException) : Exception(cause.message, cause)
