/*
 * An empty subclass that fixes the TypeReference type argument to the Driver model.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.Driver
import com.fenlevan.scorpionapp.data.util.TypeReference

class DriverRepositoryUpdateUser1SpecialInlinedValueOf2 : TypeReference<Driver>()
