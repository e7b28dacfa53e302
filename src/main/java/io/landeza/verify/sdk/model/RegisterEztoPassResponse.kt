/*
 * Models a pass registration result and converts it to and from JSON with the Klaxon instance
 * shared across this file.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon
import io.landeza.verify.sdk.NfcResult

private val klaxon = Klaxon()

data class RegisterEztoPassResponse (
    val success: Boolean,
    val message: String,
    val device: Device,
    val errorCodes: List<String>,
    val tagId: String?
){
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) = klaxon.parse<RegisterEztoPassResponse>(json)

        // Returns JSON text rather than an object; the error list holds only the enum name of the
        // result, and tagId stays null.
        fun failure(result: NfcResult, device: Device): String {
            return RegisterEztoPassResponse(success = false, message = "Scan Failed. ", device = device, errorCodes = listOf(result.name), tagId = null).toJson()
        }
    }
}
