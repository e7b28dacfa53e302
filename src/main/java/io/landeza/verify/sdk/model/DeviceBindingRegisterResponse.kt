/*
 * Represents a device-binding registration result, converted to and from JSON by a Klaxon instance
 * private to this file, with a nested Device.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Json
import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

/**
 * Properties regTransactionID and authTransactionID use JSON keys regTransactionId and
 * authTransactionId; only the auth ID is non-nullable.
 */
@Suppress("ConstructorParameterNaming")
data class DeviceBindingRegisterResponse(
    val success: Boolean,
    val message: String,
    val msisdn: String?,
    val atxnid: String?,
    val mtxnid: String?,
    val errorCodes: List<String>,
    val device: Device,
    @Json(name = "regTransactionId") val regTransactionID: String?,
    @Json(name = "authTransactionId") val authTransactionID: String,
) {
    fun toJson(): String = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String): DeviceBindingRegisterResponse? =
            klaxon.parse<DeviceBindingRegisterResponse>(json)
    }
}
