/*
 * Holds a success flag, message, device and error string, and converts to and from JSON through
 * one file-level Klaxon instance.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Json
import com.beust.klaxon.Klaxon

private val iProovResponseKlaxon = Klaxon()

data class IProovResponse (
    @Json(name = "success") val success:Boolean ,
    @Json(name = "message") val message:String,
    @Json(name = "device") val device:Device,
    @Json(name = "error") val error:String
) {
    public fun toJson() = iProovResponseKlaxon.toJsonString(this)

    companion object {
        // No field has a default, so the JSON must supply all four; the result is nullable.
        public fun fromJson(json: String) = iProovResponseKlaxon.parse<IProovResponse>(json)
    }
}
