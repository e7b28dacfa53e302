/*
 * Serializes to and from JSON with Klaxon what the Sekura session URL answered, along with the
 * device.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

/**
 * One private Klaxon instance per file, shared by toJson and fromJson.
 */
private val klaxon = Klaxon()

/**
 * What the Sekura session URL answered.
 */
data class SekuraResponse(
    val success: Boolean,
    val message: String,
    val result: String,
    val device: Device,
) {
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) = klaxon.parse<SekuraResponse>(json)
    }
}
