package com.fenlevan.scorpionapp.data.interfaces

interface AccountHolder {
    var firstName: String
    var lastName: String
}

/**
 * Joins first and last name with a single space, even when either is empty.
 */
val AccountHolder.fullName: String
    get() {
        return this.firstName + " " + this.lastName
    }
