package io.landeza.verify.sdk.model

import com.beust.klaxon.Json
import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

/**
 * The passkey a credential provider registered, as its registration response JSON gives it.
 */
@Suppress("ConstructorParameterNaming")
data class DataSection(
    val id: String,
    val type: String,
    @Json(name = "rawId") val rawID: String,
    val response: Response,
) {
    companion object {
        /**
         * rawId in the JSON maps to rawID, and the declared return type keeps the result nullable.
         */
        fun fromJson(json: String): DataSection? =
            klaxon.parse<DataSection>(json)
    }
}
