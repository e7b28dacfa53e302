/*
 * Holds a latitude, longitude and accuracy, and converts to and from JSON through one file-level
 * Klaxon instance.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Json
import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

public data class LocationModel(@Json(name = "lat") public val lat: Double,
                                @Json(name = "long") public val long: Double,
                                @Json(name = "accuracy") public val accuracy: Float) {

    public fun toJson(): String = klaxon.toJsonString(this)

    companion object {
        // Callers must handle a null result.
        public fun fromJson(json: String): LocationModel? = klaxon.parse<LocationModel>(json)
    }

}
