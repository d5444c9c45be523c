/*
 * HTTP methods that APIManager passes to APIRequest.Builder.method.
 */
package com.fenlevan.scorpionapp.data.common

enum class APIRequestMethod {
    GET,
    PUT,
    POST,
    DELETE
}
