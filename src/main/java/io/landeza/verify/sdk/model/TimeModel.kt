package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

/**
 * A single Klaxon instance serves both toJson and fromJson.
 */
private val klaxon = Klaxon()

/**
 * The device's time when the details were read: formatted with its zone offset, epoch milliseconds, and the offset in minutes.
 */
data class TimeModel(
    val formattedDate: String,
    val timestamp: Long,
    val offset: Long,
) {
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) = klaxon.parse<TimeModel>(json)
    }
}
