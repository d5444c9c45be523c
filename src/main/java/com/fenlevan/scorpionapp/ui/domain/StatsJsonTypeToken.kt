/*
 * Names JSONObject as the type argument of a TypeReference subclass.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.util.TypeReference
import org.json.JSONObject

internal class StatsJsonTypeToken : TypeReference<JSONObject>()
