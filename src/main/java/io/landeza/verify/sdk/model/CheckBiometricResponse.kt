/*
 * Reports whether biometrics are registered, with credential ids, error codes and the Device,
 * converted to and from JSON by Klaxon.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Json
import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class CheckBiometricResponse(
    val registered: Boolean,
    @Json(name = "credentialIds") val credentialIDS: List<String?>,
    val errorCodes: List<String>,
    val device: Device
) {
    public fun toJson() = klaxon.toJsonString(this)

    companion object {
        public fun fromJson(json: String) = klaxon.parse<CheckBiometricResponse>(json)
    }
}
