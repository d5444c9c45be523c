// Stand-in for Play services' com.google.android.gms.common.api.GoogleApiClient (not served): connects at once on the main looper.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class GoogleApiClient private constructor(val context: Context, private val callbacks: List<ConnectionCallbacks>) {

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(i: Int)
    }

    var isConnected = false
        private set

    fun connect() {
        // Always connects on the next main-looper turn and ignores the added APIs; the real client
        // may fail instead.
        Handler(Looper.getMainLooper()).post {
            isConnected = true
            callbacks.forEach { it.onConnected(null) }
        }
    }

    fun disconnect() {
        isConnected = false
    }

    class Builder(private val context: Context) {
        private val callbacks = mutableListOf<ConnectionCallbacks>()

        fun addConnectionCallbacks(callbacks: ConnectionCallbacks): Builder = apply { this.callbacks.add(callbacks) }

        fun addApi(api: Api<*>): Builder = this

        fun build(): GoogleApiClient = GoogleApiClient(context, callbacks)
    }
}
