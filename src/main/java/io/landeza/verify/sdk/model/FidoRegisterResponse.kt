/*
 * Models a registration reply with status, data section, error codes and device; fromJson returns
 * a nullable result from Klaxon's parse.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class FidoRegisterResponse (
    val success: Boolean,
    val message: String,
    val data: DataSection,
    val errorCodes: List<String>,
    val device: Device
){
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) =
            klaxon.parse<FidoRegisterResponse>(json)
    }
}
