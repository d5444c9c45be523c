/*
 * Declares an account holder's contact and preference fields and joins its names into a display
 * name.
 */
package com.fenlevan.scorpionapp.data.interfaces

import com.fenlevan.scorpionapp.data.models.User

interface AccountHolder {
    val id: Int
    var firstName: String?
    var lastName: String?
    var email: String?
    var mobilePhone: String?
    var timezone: String?
    var distanceUnits: User.DistanceUnits
}

val AccountHolder.fullName: String
    get() {
        // A null part becomes empty; with both null the result is a single space.
        return (this.firstName ?: "") + " " + (this.lastName ?: "")
    }
