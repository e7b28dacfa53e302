/*
 * Converts a push token and its push type to and from JSON text.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.StringReader

data class GetTokenModel (
    val pushToken: String,
    val pushType : PushSupport
) {
    /**
     * Serializes both properties through the file-private Klaxon instance.
     */
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        public fun fromJson(json: String) = (klaxon.parser(GetTokenModel::class).parse(StringReader(json)) as JsonObject)
            .let { klaxon.fromJsonObject(it, GetTokenModel::class.java, GetTokenModel::class) as GetTokenModel? }
    }
}

private val klaxon = Klaxon()
