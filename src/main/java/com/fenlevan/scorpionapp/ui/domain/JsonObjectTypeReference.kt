/*
 * Subclasses TypeReference with JSONObject as its type argument, giving a reusable named instance.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.util.TypeReference

import org.json.JSONObject

class JsonObjectTypeReference : TypeReference<JSONObject>()
