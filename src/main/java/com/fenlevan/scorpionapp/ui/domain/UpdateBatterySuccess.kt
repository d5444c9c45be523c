/*
 * Parses data["vehicle"] from a battery update response into one Vehicle and passes it to
 * VehiclesLocalDataSource.addObject. It then broadcasts "broadcast_vehicles" and calls the
 * optional success callback. Parsing follows the same steps as GetVehiclesSuccess, but with
 * Vehicle as the expected type.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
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
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import kotlin.reflect.KClass

import org.json.JSONArray
import org.json.JSONObject

internal class UpdateBatterySuccess(
	private val success: (() -> Unit)?
) : (APIResponse) -> Unit
{
	override fun invoke(response: APIResponse)
	{
		val data = response.data
		val battery: Vehicle? = if (data != null && data.has("vehicle"))
		{
			try
			{
				// Reads the value under the key according to the expected type
				val kClass: KClass<*> = Vehicle::class
				// kClass is fixed to Vehicle::class, which matches none of the listed classes, so
				// only the else branch runs.
				when (kClass)
				{
					Int::class -> data.getIntOrNull("vehicle") as Vehicle?
					String::class -> data.getStringOrNull("vehicle") as Vehicle?
					Boolean::class -> data.getBooleanOrNull("vehicle") as Vehicle?
					Long::class -> data.getLongOrNull("vehicle") as Vehicle?
					Double::class -> data.getDoubleOrNull("vehicle") as Vehicle?
					List::class ->
					{
						val type: Type = UpdateBatteryTypeRef().type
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
						// If Vehicle directly extends Model and the value is a JSON object, it is
						// built through Vehicle's last public constructor. Otherwise the raw value
						// is kept only if it already is a Vehicle, and is null if not.
						val json = data.getJSONOrNull("vehicle")
						if (Vehicle::class.java.superclass == Model::class.java && json != null)
							Vehicle::class.java.constructors.last().newInstance(json) as Vehicle?
						else data.get("vehicle") as? Vehicle
					}
				}
			}
			catch (e: Exception)
			{
				// Exceptions are logged and yield null.
				e.printStackTrace()
				null
			}
		}
		else null

		// A null battery, from a missing key or a failed parse, throws NullPointerException here,
		// so nothing is stored or broadcast and success is not called.
		VehiclesLocalDataSource.addObject(battery!!, Injector.getInstance().settings)
		// Sent after the cache write so receivers see the updated vehicle.
		App.getInstance().sendBroadcast("broadcast_vehicles")

		success?.invoke()
	}
}
