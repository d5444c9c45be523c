package com.fenlevan.scorpionapp.data.common

class APIError(val message: String?, val statusCode: Int)
