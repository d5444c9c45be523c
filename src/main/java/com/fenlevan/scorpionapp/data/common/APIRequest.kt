/*
 * Immutable description of one API call, copied from a Builder. Equality and hashing compare only
 * the request fields, so debug and the callbacks are ignored.
 */
package com.fenlevan.scorpionapp.data.common

import org.json.JSONObject

class APIRequest private constructor(builder: Builder) {

    val body: JSONObject? = builder.body
    val query: Map<String, String>? = builder.query
    val url: String? = builder.url
    /**
     * The path is taken from the builder's scheme value, and APIClient splits it into URL
     * segments.
     */
    val path: String? = builder.scheme
    val method: APIRequestMethod? = builder.method
    val authToken: String? = builder.authToken
    /**
     * Mutable so that more listeners can be attached after construction; the builder supplies at
     * most one.
     */
    val apiRequestCallbacks: MutableList<APIRequestCallback> = mutableListOf()
    val debug: Boolean = builder.debug

    override fun equals(other: Any?): Boolean {
        if (other is APIRequest) {
            // equals on a nullable String is null-safe here, so two null urls count as equal.
            if (!url.equals(other.url)) return false
            if (!path.equals(other.path)) return false
            if (method != other.method) return false
            if (authToken != other.authToken) return false
            if (query != other.query) return false
            // JSONObject does not override equals, so bodies match only when they are the same
            // instance.
            return body == other.body
        }
        return false
    }

    override fun hashCode(): Int {
        // This is the usual 31-multiplier combination over the same six fields that equals
        // compares, so equal requests share a hash; a null field adds 0.
        var result = body?.hashCode() ?: 0
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (method?.hashCode() ?: 0)
        result = 31 * result + (authToken?.hashCode() ?: 0)
        return result
    }

    class Builder {
        var body : JSONObject? = null
        var query : Map<String, String>? = null
        var url : String? = null
        var scheme : String? = null
        var method : APIRequestMethod? = null
        var authToken : String? = null
        var debug : Boolean = false
        var apiRequestCallback : APIRequestCallback? = null

        /**
         * Each setter returns the builder itself so calls can be chained before build().
         */
        fun body(body: JSONObject?) = apply { this.body = body }
        fun query(query: Map<String, String>?) = apply { this.query = query }
        fun url(url: String?) = apply { this.url = url }
        fun scheme(scheme: String?) = apply { this.scheme = scheme }
        fun method(method: APIRequestMethod?) = apply { this.method = method }
        fun authToken(authToken: String?) = apply { this.authToken = authToken }
        fun debug(debug : Boolean) = apply { this.debug = debug }
        fun apiRequestCallback(apiRequestCallback: APIRequestCallback?) = apply { this.apiRequestCallback = apiRequestCallback }

        fun build() = APIRequest(this)
    }

    /**
     * This runs after the property initializers, so the list already exists when the builder's
     * callback is added.
     */
    init { if (builder.apiRequestCallback != null) apiRequestCallbacks.add(builder.apiRequestCallback!!) }
}
