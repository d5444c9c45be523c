/*
 * Five named modes. The constant names are lower camel case, so name and valueOf lookups must use
 * that spelling.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

enum class Modes {
    privacy,
    zeroSpeed,
    transport,
    garage,
    noAlerts
}
