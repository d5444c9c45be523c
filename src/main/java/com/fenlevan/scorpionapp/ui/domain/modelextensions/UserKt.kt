/*
 * A user is super only when type equals exactly CustomerSuper.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.data.models.User

val User.isSuperUser: Boolean get() = type == "CustomerSuper"
