/*
 * Holds device details that convert to and from JSON through Klaxon; platform defaults to Android
 * when the constructor omits it.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class Device(
    val model: String,
    val isPhysicalDevice: Boolean,
    val osVersion: String,
    val id: String,
    val platform: String = "Android"
) {
    fun toJson(): String = klaxon.toJsonString(this)
    companion object {
        fun fromJson(json: String): Device? = klaxon.parse<Device>(json)
    }
}
