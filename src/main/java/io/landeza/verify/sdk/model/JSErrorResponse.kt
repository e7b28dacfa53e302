/*
 * Holds an error result with a message, a list of error codes and a device, and converts to and
 * from JSON through one shared Klaxon instance.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Json
import com.beust.klaxon.Klaxon

private val jsErrorResponseKlaxon = Klaxon()

data class JSErrorResponse (
    @Json(name = "success") val success:Boolean =false ,
    @Json(name = "message") val message:String,
    @Json(name = "error_code") val errorCode:List<String>,
    @Json(name = "device") val device:Device,
) {
    public fun toJson() = jsErrorResponseKlaxon.toJsonString(this)

    companion object {
        public fun fromJson(json: String) = jsErrorResponseKlaxon.parse<JSErrorResponse>(json)
    }
}
