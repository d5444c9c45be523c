/*
 * Turns a JSON object into a vehicle variant record and back. The constructor reads the id,
 * vehicle year, variant name and optional download link. Searches see the variant name as the
 * title, and toJSON writes the same keys the constructor reads.
 */
package com.fenlevan.scorpionapp.data.models.seriesx

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

class SeriesXVariant(json: JSONObject) : Model(json), SearchableIdReferenceable {
    override var id: Int = 0

    /**
     * Has no initializer, so it is assigned in init.
     */
    var vehicleYearId: Int

    var variant: String = ""
    var downloadLink: String?

    init {
        // Required fields: a missing or unreadable value ends in a NullPointerException
        id = (if (!json.has("id")) null
        else try {
            json.getIntOrNull("id")
        } catch (e: Exception) {
            // The stack trace is printed before the null reaches the non-null assertion, so logs
            // show the underlying read failure.
            e.printStackTrace()
            null
        })!!

        vehicleYearId =
            (if (!json.has("vehicleYearId")) null else try {
                json.getIntOrNull("vehicleYearId")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            })!!

        variant = (if (!json.has("variant")) null
        else try {
            json.getStringOrNull("variant")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        })!!

        // There is no non-null assertion here, so a missing or unreadable download_link leaves the
        // property null instead of stopping construction.
        downloadLink = if (!json.has("download_link")) null
        else try {
            json.getStringOrNull("download_link")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override val searchTitle get() = variant

    /**
     * Keys match those read in init, including the snake_case download_link, so this output can be
     * passed back to the constructor.
     */
    override fun toJSON() = jsonOf(
        "id" to id,
        "vehicleYearId" to vehicleYearId,
        "variant" to variant,
        "download_link" to downloadLink
    )
}
