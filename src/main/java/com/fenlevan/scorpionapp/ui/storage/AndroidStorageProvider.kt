/*
 * Keeps string, boolean, int and long settings in the default shared preferences as encrypted
 * text. Every setter turns its value into a string and passes it to save, which deletes the entry
 * on null or stores the Conceal-encrypted, Base64-encoded form. Every getter goes through load,
 * which reads and decrypts the entry, then parses the text back. A getter falls back to its
 * default only when load yields null.
 */
package com.fenlevan.scorpionapp.ui.storage

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Base64

import com.facebook.android.crypto.keychain.AndroidConceal
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain
import com.facebook.crypto.Crypto
import com.facebook.crypto.CryptoConfig
import com.facebook.crypto.Entity
import com.fenlevan.melratec.crashdetection.RSTSecureStorageProvider

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset

class AndroidStorageProvider(val context: Context, val name: String): StorageProvider, RSTSecureStorageProvider {
    /**
     * The keychain creates the 256-bit key and keeps it in shared preferences, so values stay
     * decryptable across restarts while that stored key survives.
     */
    private val keyChain = SharedPrefsBackedKeyChain(context, CryptoConfig.KEY_256)
    private val crypto: Crypto = AndroidConceal.get().createDefaultCrypto(keyChain)
    /**
     * This entity name is bound into every encrypt and decrypt call; a value decrypts only with
     * the name it was encrypted under.
     */
    private val key: String = "920252a997d78ac2890043b2d696951d"

    private val prefs : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun getString(key: String, defValue: String?): String? {
        return load(key) ?: defValue
    }

    override fun setString(key: String, value: String?) {
        save(key, value)
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        // String.toBoolean is true only for "true" in any letter case, so any other stored text
        // reads as false rather than defValue.
        return load(key)?.toBoolean() ?: defValue
    }

    override fun setBoolean(key: String, value: Boolean) {
        save(key, value.toString())
    }

    override fun getInt(key: String, defValue: Int): Int {
        return load(key)?.toInt() ?: defValue
    }

    override fun setInt(key: String, value: Int) {
        save(key, value.toString())
    }

    override fun getLong(key: String, defValue: Long): Long {
        return load(key)?.toLong() ?: defValue
    }

    override fun setLong(key: String, value: Long) {
        save(key, value.toString())
    }

    private fun save(key: String, value: String?) {
        // Deleting the entry on null makes the next getter return its default instead of
        // decrypting anything.
        if (value == null) {
            prefs.edit().remove(key).apply()
        }
        else {
            prefs.edit().putString(key, encrypt(value)).apply()
        }
    }

    private fun load(key: String): String? {
        // A missing key comes back as the empty string, which decrypt maps to null; that null is
        // what lets each getter fall back to defValue.
        return decrypt(this.prefs.getString(key, "")!!)
    }

    private fun encrypt(value: String): String {
        val outputStream = ByteArrayOutputStream()
        val cipherOutputStream: OutputStream = crypto.getCipherOutputStream(outputStream, Entity.create(key))

        val bytes = value.toByteArray(Charset.forName("UTF-8"))
        cipherOutputStream.write(bytes)
        // Closing the cipher stream finishes the encrypted output, so outputStream must only be
        // read after this call.
        cipherOutputStream.close()

        val encoded = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
        outputStream.close()
        return encoded
    }

    private fun decrypt(value: String): String? {
        if (value.isEmpty()) {
            return null
        }
        val inputStream = ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT))
        val cipherInputStream: InputStream = crypto.getCipherInputStream(inputStream, Entity.create(key))
        val outputStream = ByteArrayOutputStream()

        var read: Int
        val buffer = ByteArray(1024)
        // Copies the plaintext in chunks of up to 1024 bytes until read returns -1; for example,
        // 2500 bytes arrive as 1024, 1024 and 452.
        while (cipherInputStream.read(buffer).also { read = it } != -1) {
            outputStream.write(buffer, 0, read)
        }

        cipherInputStream.close()
        val decodedString = String(outputStream.toByteArray(), Charset.forName("UTF-8"))
        inputStream.close()
        outputStream.close()
        return decodedString
    }
}
