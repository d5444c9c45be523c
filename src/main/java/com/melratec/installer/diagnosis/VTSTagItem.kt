/*
 * One tag entry: its id, and whether it was found.
 */
package com.melratec.installer.diagnosis

data class VTSTagItem(
    var found: Boolean,
    var id: String
)
