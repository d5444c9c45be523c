/*
 * Holds one journey detail row: an icon id, a title id and the text value shown.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails

data class JourneyDetailsItem(val iconId: Int, val titleId: Int, val value: String)
