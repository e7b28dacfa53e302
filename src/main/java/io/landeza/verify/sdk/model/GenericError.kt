/*
 * Converts an error reply, made of a success flag, a message and the device, to and from JSON
 * text.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.StringReader

data class GenericError (
    val success: Boolean,
    val message: String,
    val device: Device
) {
    public fun toJson() = klaxon.toJsonString(this)

    companion object {
        public fun fromJson(json: String) = (klaxon.parser(GenericError::class).parse(StringReader(json)) as JsonObject)
            .let { klaxon.fromJsonObject(it, GenericError::class.java, GenericError::class) as GenericError? }
    }
}

/**
 * File-private, so the same name in the sibling model files doesn't clash.
 */
private val klaxon = Klaxon()
