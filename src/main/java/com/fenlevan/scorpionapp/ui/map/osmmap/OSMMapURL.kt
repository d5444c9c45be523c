/*
 * Maps the app's map types to base URLs of tile styles, with each constant holding its style's
 * URL.
 */
package com.fenlevan.scorpionapp.ui.map.osmmap

import com.fenlevan.scorpionapp.ui.map.MapType

enum class OSMMapURL(val url: String) {
    DARK("https://tiles.example/styles/dark-matter/"),
    BASIC("https://tiles.example/styles/klokantech-basic/"),
    BRIGHT("https://tiles.example/styles/osm-bright/"),
    GREY("https://tiles.example/styles/positron/");

    companion object {
        /**
         * Every MapType is matched to a different style. For example, SATELLITE uses the BASIC
         * style rather than imagery tiles.
         */
        fun fromMaptype(mapType: MapType): OSMMapURL {
            return when (mapType) {
                MapType.NORMAL -> BRIGHT
                MapType.SATELLITE -> BASIC
                MapType.HYBRID -> GREY
                MapType.TERRAIN -> DARK
            }
        }
    }
}
