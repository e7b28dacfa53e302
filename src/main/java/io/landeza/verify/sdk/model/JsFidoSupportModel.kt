/*
 * Reports whether a feature is supported, with error codes and the device, and converts to and
 * from JSON through one shared Klaxon instance.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Json
import com.beust.klaxon.Klaxon

private val jsFidoSupportModelKlaxon = Klaxon()

data class JsFidoSupportModel (
    @Json(name = "success") val success:Boolean =true,
    @Json(name = "message") val message:String="",
    @Json(name = "is_supported") val isSupported:Boolean=false,
    @Json(name = "error_code") val errorCodes:List<String> = emptyList(),
    @Json(name = "device") val device:Device,
) {
    public fun toJson() = jsFidoSupportModelKlaxon.toJsonString(this)

    companion object {
        public fun fromJson(json: String) = jsFidoSupportModelKlaxon.parse<JsFidoSupportModel>(json)
    }
}
