/*
 * Maps true, or an Int equal to 1, to the on text; anything else maps to off.
 */
package com.melratec.utils

fun Boolean.toOnOff(): String = (if (this) R.string.home_mode_on else R.string.home_mode_off).getText()

fun Int.toOnOff(): String = (this == 1).toOnOff()
