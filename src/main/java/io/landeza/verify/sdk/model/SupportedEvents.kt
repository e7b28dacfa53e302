/*
 * Serializes to and from JSON the list of bridge events this SDK answers, with its success flag
 * and message.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

/**
 * The bridge events this SDK answers.
 */
data class SupportedEvents(
    val success: Boolean,
    val message: String,
    val events: List<String>,
) {
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) = klaxon.parse<SupportedEvents>(json)
    }
}
