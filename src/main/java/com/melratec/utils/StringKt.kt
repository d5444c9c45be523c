package com.melratec.utils

/**
 * True when the whole string is a number, such as "123" or "-4.5".
 */
fun String.isNumber(): Boolean = toDoubleOrNull() != null
