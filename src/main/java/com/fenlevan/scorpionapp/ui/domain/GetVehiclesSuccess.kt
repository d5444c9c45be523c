/*
 * Turns a successful vehicles response into a list of Vehicle objects, then stores it, updates
 * settings and notifies listeners. invoke reads data["vehicles"] inside a try, so any exception
 * during parsing becomes null. A null result goes to the optional error callback as an invalid
 * response. A non-null list is written to VehiclesLocalDataSource, sets showGroups and sends
 * "broadcast_vehicles", in that order, before it is passed to success.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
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

internal class GetVehiclesSuccess(
	private val success: (Any) -> Unit,
	private val error: ((APIError) -> Unit)?
) : (APIResponse) -> Unit
{
	override fun invoke(response: APIResponse)
	{
		val data = response.data
		val vehicles: List<Vehicle>? = if (data != null && data.has("vehicles"))
		{
			try
			{
				// Reads the value under the key according to the expected type
				val kClass: KClass<*> = List::class
				// kClass is fixed to List::class, so only the List branch below runs.
				when (kClass)
				{
					Int::class -> data.getIntOrNull("vehicles") as List<Vehicle>?
					String::class -> data.getStringOrNull("vehicles") as List<Vehicle>?
					Boolean::class -> data.getBooleanOrNull("vehicles") as List<Vehicle>?
					Long::class -> data.getLongOrNull("vehicles") as List<Vehicle>?
					Double::class -> data.getDoubleOrNull("vehicles") as List<Vehicle>?
					List::class ->
					{
						// The element class comes from GetVehiclesTypeRef's type. When that type
						// is a ParameterizedType, its first type argument is turned into text, any
						// "? extends " prefix is removed, and the result is loaded with
						// Class.forName.
						val type: Type = GetVehiclesTypeRef().type
						val c = if (type is ParameterizedType)
							Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
						else null
						// If the type was not parameterized, c is null and this throws inside the
						// try, so vehicles becomes null and error is called.
						c!!
						val array = data.getJSONArrayOrNull("vehicles")
						when
						{
							// Class names containing "Int" or "String" keep the raw list elements.
							// For any other class, each element is built by passing it to that
							// class's last public constructor.
							c.name.contains("Int") -> array?.toList() as List<Vehicle>?
							c.name.contains("String") -> array?.toList() as List<Vehicle>?
							else -> array?.toList()?.map { c.constructors.last().newInstance(it) } as List<Vehicle>?
						}
					}
					JSONObject::class -> data.getJSONOrNull("vehicles") as List<Vehicle>?
					JSONArray::class -> data.getJSONArrayOrNull("vehicles") as List<Vehicle>?
					else ->
					{
						val json = data.getJSONOrNull("vehicles")
						if (List::class.java.superclass == Model::class.java && json != null)
							List::class.java.constructors.last().newInstance(json) as List<Vehicle>?
						else data.get("vehicles") as? List<Vehicle>
					}
				}
			}
			catch (e: Exception)
			{
				// Any parse or reflection failure is logged and turned into null rather than
				// thrown.
				e.printStackTrace()
				null
			}
		}
		else null

		// A missing key or failed parse leaves vehicles null, and error is called before anything is
		// stored, broadcast or returned.
		if (vehicles == null)
		{
			error?.invoke(APIError.invalidResponse())
			return
		}
		// The cache is written before the broadcast so receivers read the new list.
		VehiclesLocalDataSource.setObject(vehicles, Injector.getInstance().settings)
		// Groups are shown only for more than one vehicle: 2 vehicles sets true, while 1 or 0 sets
		// false.
		Injector.getInstance().settings.showGroups = vehicles.size > 1
		App.getInstance().sendBroadcast("broadcast_vehicles")

		success.invoke(vehicles)
	}
}
