/*
 * Edits the current account holder in place and sends each change to a repository chosen by driver
 * mode. The holder is read once from settings when the handler is built. Each update method sets
 * fields on that same object and then calls updateUser. On success, updateUser writes the object
 * back to settings; on failure, it shows a generic error toast.
 */
package com.fenlevan.scorpionapp.ui.settings

import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.models.Driver
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.UserRepository
import com.melratec.utils.views.DropdownToast

class UserUpdateHandler {

    var user: AccountHolder?

    private val settings = Injector.getInstance().settings

    /**
     * Starts from the stored account holder, with its own distanceUnits. If there is none, user
     * stays null.
     */
    init {
        user = getUpdatedUser()
    }

    /**
     * This is the only update method that reports the outcome. The callback gets true on success,
     * or false after the error toast.
     */
    fun updateUnits(
        value: User.DistanceUnits,
        callback: (Boolean) -> Unit
    ) {
        user?.distanceUnits = value

        updateUser(callback)
    }

    fun updateName(
        firstName: String,
        lastName: String
    ) {
        // Both names change before a single request, so updateName("Ana", "Lee") results in one
        // repository update.
        user?.let {
            it.firstName = firstName
            it.lastName = lastName
        }

        updateUser()
    }

    fun selectedTimezone(
        timezone: String
    ) {
        user?.timezone = timezone

        updateUser()
    }

    fun updateEmail(
        value: String
    ) {
        user?.email = value

        updateUser()
    }

    fun updatePhone(
        value: String
    ) {
        user?.mobilePhone = value

        updateUser()
    }

    private fun getUpdatedUser(): AccountHolder? = settings.accountHolder

    private fun updateUser(callback: ((success: Boolean) -> Unit)? = null) {
        // isDriverMode picks both the cast and the repository. In driver mode the holder goes to
        // DriverRepository and is stored as settings.driver; otherwise it goes to UserRepository
        // as a User and is stored as settings.user.
        if (settings.isDriverMode) DriverRepository.updateUser(
                user as Driver,

                success = {
                    settings.driver = user as Driver

                    callback?.invoke(true)
                },

                error = {
                    DropdownToast.showGenericError()

                    callback?.invoke(false)
                }
        ) else UserRepository.updateUser(
                user as User,

                success = {
                    settings.user = user as User

                    callback?.invoke(true)
                },

                error = {
                    DropdownToast.showGenericError()

                    callback?.invoke(false)
                }
        )
    }
}
