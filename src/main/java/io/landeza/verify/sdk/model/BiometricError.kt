/*
 * Describes a failed biometric result as a message, error codes and the Device, with Klaxon JSON
 * conversion.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class BiometricError(
    val success: Boolean = false,
    val message: String,
    val errorCodes: List<String>,
    val device: Device
) {
    public fun toJson() = klaxon.toJsonString(this)

    companion object {
        public fun fromJson(json: String) = klaxon.parse<BiometricError>(json)
    }
}
