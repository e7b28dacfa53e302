package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

/**
 * The current network: "mobile" for cellular, "other" for anything else.
 */
data class CheckCurrentNetworkResponse(
    val success: Boolean,
    val message: String,
    val networkType: String,
    val device: Device,
) {
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        // The result is nullable, as Klaxon's parse is.
        fun fromJson(json: String) = klaxon.parse<CheckCurrentNetworkResponse>(json)
    }
}
