/*
 * An empty subclass that fixes the TypeReference type argument to JSONObject.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.util.TypeReference

import org.json.JSONObject

class DriverRepositoryUpdateUser1SpecialInlinedValueOf1 : TypeReference<JSONObject>()
