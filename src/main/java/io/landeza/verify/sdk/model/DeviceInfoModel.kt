/*
 * Bundles a success flag and message with nested device, location and time models, which Klaxon
 * writes as nested JSON objects.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class DeviceInfoModel (
    val success: Boolean,
    val message: String,
    val device: Device,
    val location: LocationModel,
    val time: TimeModel
){
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) =
            klaxon.parse<DeviceInfoModel>(json)
    }
}
