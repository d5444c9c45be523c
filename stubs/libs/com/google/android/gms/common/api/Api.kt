// Stand-in for Play services' com.google.android.gms.common.api.Api (not served): names an API a client uses.
package com.google.android.gms.common.api

class Api<O>(val name: String)
