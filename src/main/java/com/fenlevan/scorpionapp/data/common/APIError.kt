package com.fenlevan.scorpionapp.data.common

class APIError(val message: String?, val statusCode: Int) {
    companion object {
        /** A successful answer that lacks the data asked for, or whose data can't be read. */
        fun invalidResponse() = APIError("Invalid response from the server", 0)
    }
}
