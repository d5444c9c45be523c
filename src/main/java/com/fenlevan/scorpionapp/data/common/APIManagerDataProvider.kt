/*
 * getBaseUrl is asked by every shorter APIManager overload, getToken only for v1 calls.
 */
package com.fenlevan.scorpionapp.data.common

interface APIManagerDataProvider {
    fun getBaseUrl(): String?
    fun getToken(): String?
}
