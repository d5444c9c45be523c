// A plain stand-in for Firebase Cloud Messaging's message, which is not served: it holds the data it is given.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>) {

    override fun toString() = "RemoteMessage(data=$data)"
}
