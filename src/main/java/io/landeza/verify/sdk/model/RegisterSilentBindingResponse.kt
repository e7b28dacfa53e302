/*
 * Converts a silent binding registration result to and from JSON with a file-level Klaxon
 * instance; message defaults to empty.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class RegisterSilentBindingResponse (
    val success: Boolean,
    val message: String = "",
    val encryptedDeviceId: String,
    val device: Device
){
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) = klaxon.parse<RegisterSilentBindingResponse>(json)
    }
}
