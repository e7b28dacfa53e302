/*
 * Describes one device and converts it to and from JSON through a Klaxon instance private to this
 * file.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class Device (
    val os: String,
    val fpDeviceID: Long,
    val uniqueDeviceUid: String,
    val isDeviceFIDOCompatible: String,
    val agent: String
)
{
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) =
            klaxon.parse<Device>(json)
    }
}
