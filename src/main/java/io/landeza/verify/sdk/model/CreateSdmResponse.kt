package io.landeza.verify.sdk.model

import com.beust.klaxon.Json
import com.beust.klaxon.Klaxon
import io.landeza.verify.sdk.NfcResult

private val klaxon = Klaxon()

/**
 * Result of writing the NDEF URL and enabling secure dynamic messaging on a card.
 */
data class CreateSdmResponse(
    val success: Boolean,
    val message: String,
    val device: Device,
    @Json(name = "errorCodes") val errors: List<String>,
) {
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) = klaxon.parse<CreateSdmResponse>(json)

        // Serialized JSON with the scan result's name as the only error code.
        fun failure(result: NfcResult, device: Device): String {
            // The fixed message ends in a space, and the errors serialize under the key
            // errorCodes.
            return CreateSdmResponse(success = false, message = "Scan Failed. ", device = device, errors = listOf(result.name)).toJson()
        }
    }
}
