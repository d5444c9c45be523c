/*
 * Declares TokenLifecycleHandler, an interface with no members.
 */
package com.fenlevan.scorpionapp.ui.domain.token

interface TokenLifecycleHandler
