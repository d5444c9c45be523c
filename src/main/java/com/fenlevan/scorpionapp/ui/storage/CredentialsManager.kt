/*
 * Keeps saved email and password pairs as one JSON array under the "credentials" key. Each change
 * reads the whole list, edits it in memory and writes it all back.
 */
package com.fenlevan.scorpionapp.ui.storage

import org.json.JSONArray

class CredentialsManager constructor(private val storage: StorageProvider) {
    val credentials: List<Credentials>
        get() {
            // A missing key or an empty array gives an empty list. Each array element is cast to
            // String and passed to the Credentials string constructor.
            val c = storage.getString("credentials", null)

            return if (c == null) {
                listOf()
            } else {
                val s = JSONArray(c)
                if (s.length() > 0) {
                    (0..s.length() - 1).map { Credentials(s[it] as String) }
                } else {
                    listOf()
                }
            }
        }

    fun addCredential(email: String, password: String) {
        val creds = credentials.toMutableList()

        // Only the first entry with this email has its password changed in place; if there is
        // none, a new entry is appended.
        val cred = creds.firstOrNull { it.email == email }
        if (cred != null) {
            cred.password = password
        } else {
            creds.add(Credentials(email, password))
        }

        storeCredentials(creds)
    }

    fun removeEmail(email: String) {
        // Drops every entry with this email.
        storeCredentials(credentials.filter { it.email != email })
    }

    fun removeCredentials() {
        storage.setString("credentials", null)
    }

    private fun storeCredentials(creds: List<Credentials>) {
        val a = JSONArray()
        creds.forEach { a.put(it.toJSON()) }
        storage.setString("credentials", a.toString())
    }
}
