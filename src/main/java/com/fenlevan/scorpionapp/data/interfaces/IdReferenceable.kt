/*
 * Models with an integer id; Alert reads a missing id as 0.
 */
package com.fenlevan.scorpionapp.data.interfaces

interface IdReferenceable {
    val id: Int
}
