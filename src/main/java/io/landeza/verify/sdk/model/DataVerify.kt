/*
 * Models a verification payload parsed from JSON by Klaxon, reading the JSON key rawId into the
 * rawID property and nesting a ResponseVerify.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Json
import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

@Suppress("ConstructorParameterNaming")
data class DataVerify(
    val id: String,
    val type: String,
    @Json(name = "rawId") val rawID: String,
    val response: ResponseVerify,
) {
    companion object {
        fun fromJson(json: String): DataVerify? =
            klaxon.parse<DataVerify>(json)
    }
}
