/*
 * Declares a TypeReference subclass whose type argument is JSONObject.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.util.TypeReference

import org.json.JSONObject

class JsonObjectTypeToken1 : TypeReference<JSONObject>()
