/*
 * Parses data["vehicle"] from the response into a Vehicle and hands it straight to the success
 * callback. Unlike UpdateBatterySuccess, it touches no cache, settings or broadcast, and the
 * caller decides what to do with the vehicle.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import kotlin.reflect.KClass

import org.json.JSONArray
import org.json.JSONObject

internal class UpdateEwmSuccess(
	private val success: (Vehicle) -> Unit
) : (APIResponse) -> Unit
{
	override fun invoke(response: APIResponse)
	{
		val data = response.data
		val ewm: Vehicle? = if (data != null && data.has("vehicle"))
		{
			try
			{
				// Reads the value under the key according to the expected type
				val kClass: KClass<*> = Vehicle::class
				// Only the else branch runs, because kClass is fixed to Vehicle::class.
				when (kClass)
				{
					Int::class -> data.getIntOrNull("vehicle") as Vehicle?
					String::class -> data.getStringOrNull("vehicle") as Vehicle?
					Boolean::class -> data.getBooleanOrNull("vehicle") as Vehicle?
					Long::class -> data.getLongOrNull("vehicle") as Vehicle?
					Double::class -> data.getDoubleOrNull("vehicle") as Vehicle?
					List::class ->
					{
						val type: Type = UpdateEwmTypeRef().type
						val c = if (type is ParameterizedType)
							Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
						else null
						c!!
						val array = data.getJSONArrayOrNull("vehicle")
						when
						{
							c.name.contains("Int") -> array?.toList() as Vehicle?
							c.name.contains("String") -> array?.toList() as Vehicle?
							else -> array?.toList()?.map { c.constructors.last().newInstance(it) } as Vehicle?
						}
					}
					JSONObject::class -> data.getJSONOrNull("vehicle") as Vehicle?
					JSONArray::class -> data.getJSONArrayOrNull("vehicle") as Vehicle?
					else ->
					{
						val json = data.getJSONOrNull("vehicle")
						// The Model check compares only the direct superclass, so a Vehicle that
						// extends Model through another class falls through to the plain cast.
						if (Vehicle::class.java.superclass == Model::class.java && json != null)
							// The JSON object is passed to the last public constructor reported by
							// reflection.
							Vehicle::class.java.constructors.last().newInstance(json) as Vehicle?
						else data.get("vehicle") as? Vehicle
					}
				}
			}
			catch (e: Exception)
			{
				// Any exception while reading or constructing is logged, and ewm becomes null.
				e.printStackTrace()
				null
			}
		}
		else null

		// ewm is null when data is null, the key is missing or parsing failed; in those cases the
		// !! throws NullPointerException and success never runs.
		success.invoke(ewm!!)
	}
}
