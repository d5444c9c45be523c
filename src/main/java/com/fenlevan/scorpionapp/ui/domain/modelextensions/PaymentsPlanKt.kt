/*
 * Formats a plan amount held in hundredths, for example 1999 as 19.99, prefixed with the default
 * locale's currency symbol.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.data.models.PaymentsBasePlan
import com.melratec.utils.toString
import java.util.Currency
import java.util.Locale

val PaymentsBasePlan.formattedCost: String get() {
    val currency = Currency.getInstance(Locale.getDefault())
    return "${currency.symbol}${(amount!!.toInt() / 100.0).toString(2)}"
}
