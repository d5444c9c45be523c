/*
 * Keeps the same four kinds of settings in an encrypted preferences file named after name. Every
 * call goes straight to EncryptedSharedPreferences, which encrypts keys and values itself.
 * Construction builds or loads an AES-256-GCM master key kept in the Android keystore, then opens
 * the file. It may throw the declared IOException or GeneralSecurityException.
 */
package com.fenlevan.scorpionapp.ui.storage

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.fenlevan.melratec.crashdetection.RSTSecureStorageProvider

import java.io.IOException
import java.security.GeneralSecurityException

class AndroidXStorageProvider @Throws(IOException::class, GeneralSecurityException::class) constructor(val context: Context, val name: String): StorageProvider, RSTSecureStorageProvider {
    val mainKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()

    val sharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        name,
        mainKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    override fun getString(key: String, defValue: String?): String? {
        return sharedPreferences.getString(key, defValue)
    }

    override fun setString(key: String, value: String?) {
        // The androidx core edit block applies the change asynchronously because commit is left
        // false, as in every setter here.
        sharedPreferences.edit {
            putString(key, value)
        }
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }

    override fun setBoolean(key: String, value: Boolean) {
        sharedPreferences.edit {
            putBoolean(key, value)
        }
    }

    override fun getInt(key: String, defValue: Int): Int {
        return sharedPreferences.getInt(key, defValue)
    }

    override fun setInt(key: String, value: Int) {
        sharedPreferences.edit {
            putInt(key, value)
        }
    }

    override fun getLong(key: String, defValue: Long): Long {
        return sharedPreferences.getLong(key, defValue)
    }

    override fun setLong(key: String, value: Long) {
        sharedPreferences.edit {
            putLong(key, value)
        }
    }
}
