/*
 * Holds the base URL, token and package that RATSRepository uses to build and authenticate
 * requests.
 */
package com.fenlevan.melratec.crashdetection.domain

data class RATSCredentials(
  val paymentsUrl: String,
  val paymentsToken: String,
  val paymentsPackage: String
)
