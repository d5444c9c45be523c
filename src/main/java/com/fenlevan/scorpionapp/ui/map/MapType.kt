/*
 * Lists the four base map styles: normal, satellite, hybrid and terrain.
 */
package com.fenlevan.scorpionapp.ui.map

enum class MapType {
    NORMAL,
    SATELLITE,
    HYBRID,
    TERRAIN
}
