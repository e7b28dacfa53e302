/*
 * Pairs a credential id with its type and converts it to and from JSON with a Klaxon instance;
 * fromJson returns a nullable result.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class AllowedCredentials(
    val id: String,
    val type: String
) {
    public fun toJson() = klaxon.toJsonString(this)

    companion object {
        public fun fromJson(json: String) = klaxon.parse<AllowedCredentials>(json)
    }
}
