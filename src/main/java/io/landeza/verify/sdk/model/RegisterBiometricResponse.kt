package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

/**
 * File-private Klaxon instance, separate from the one in NdefResult.
 */
private val klaxon = Klaxon()

/**
 * Response object after a Registration attempt
 */
data class RegisterBiometricResponse(
    val success: Boolean,
    val message: String,
    val errorCodes: List<String>,
    val device: Device
) {
    /**
     * Serialize to JSON
     */
    fun toJson() = klaxon.toJsonString(this)

    // fromJson returns null from Klaxon parse when the input yields no object, so callers must
    // handle null.
    companion object {
        /**
         * Deserialize object from JSON
         */
        fun fromJson(json: String) = klaxon.parse<RegisterBiometricResponse>(json)
    }
}
