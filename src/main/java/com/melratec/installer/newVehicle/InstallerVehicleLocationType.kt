package com.melratec.installer.newVehicle

/**
 * The diagram InstallerVehicleLocationActivity shows: the vehicle from above or from the side.
 */
enum class InstallerVehicleLocationType {
    TOP,
    SIDE
}
